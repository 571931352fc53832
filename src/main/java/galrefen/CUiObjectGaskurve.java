/*
 * Shows and edits a five-point curve whose points are bound to five consecutive parameters
 * starting at start_parameter. A minimum parameter is shaded as the background and a pitch
 * parameter is drawn as a green vertical line. Changes from other sources arrive through newValue
 * and overwrite the points. A mouse press selects a point and a drag sets its value, while a press
 * on the lower-left icon offers preset curves. A 500 ms Swing timer sends edited points once they
 * have stopped changing for a full tick. The three parameter numbers come from the settings dialog
 * or XML, and setting them subscribes the listeners again under this object's id.
 */
package galrefen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.Timer;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public class CUiObjectGaskurve extends JLabel implements UiObject,ValueChangeListener,ActionListener,IUiObjectEinstellungenValue
{
  private boolean         selected=false;
  private boolean         edit_mode=false;
  private int             myId;
  /**
   * Current points as drawn and edited, with index 2 as the centre point; drags clamp them to
   * -127..127.
   */
  private int werte[]=new int[5]; // werte -100-0-100
  /**
   * Snapshot of werte from the previous timer tick; a tick that finds werte equal to it treats the
   * curve as settled.
   */
  private int store_werte[]=new int[5]; // werte -100-0-100
  /**
   * Values last sent to or received from the parameters; only points that differ from these are
   * sent.
   */
  private int last_sent_werte[]=new int[5]; // werte -100-0-100

  MouseAdapter mouseListener;
  MouseMotionListener mouseMotionListener;
  /**
   * Index 0..4 of the selected point, or -1 when none is selected.
   */
  int cursor=-1;
  private int start_parameter=83;
  private int minimum_parameter=0;
  private int pitch_parameter=0;
  /**
   * Latest values of the minimum and pitch parameters, used only for drawing.
   */
  int minimum_value=0;
  int pitch_value=0;

  private Timer                 timer;

  public CUiObjectGaskurve()
  {
    super();
    setOpaque(true);
    setBounds(10,10,100,100); //set rectangle for contour
    setBackground(Color.white); //white background
    // The id comes from a shared static counter and tags this object's listener registrations and
    // outgoing adjustments, so newValue can recognise its own changes.
    myId=++CUiObjectParameter.id_count;

    mouseListener=new MouseAdapter() {
      public void mousePressed(MouseEvent e)
      {
        panel_mousePressed(e);
      }
    };
    mouseMotionListener= 	new MouseMotionListener()
    {
      public void mouseDragged(MouseEvent e)
      {
        panel_mouseDragged(e);
      }

      public void mouseMoved(MouseEvent e)
      {
      }
    };



    //Timer to save changed values of all 5 parameters into one set Event
    timer = new Timer(500,this);

    // Registers the mouse listeners and starts the timer, so a new object begins outside edit
    // mode.
    stop_edit();
  }

  /**
   * Copies each found parameter's current value into all three arrays, so the timer sees nothing
   * pending and sends nothing back; ids that resolve to no parameter are skipped and keep their
   * old values.
   */
  public void subscribe_parameters()
  {
    for (int i=0;i<5;i++)
    {
      CParameter p=CParameter.getParameterFromId(start_parameter+i);
      if (p!=null)
      {
        p.addChangeListener(this,myId); //let observe all parameter changes
        werte[i]=p.value;
        store_werte[i]=p.value;
        last_sent_werte[i]=p.value;
      }
    }
    //minimum Parameter
    CParameter p=CParameter.getParameterFromId(minimum_parameter);
    if (p!=null)
    {
      p.addChangeListener(this,myId); //let observe all parameter changes
      minimum_value=p.value;
    }
    CParameter pitchParam=CParameter.getParameterFromId(pitch_parameter);
    if (pitchParam!=null)
    {
      pitchParam.addChangeListener(this,myId); //let observe all parameter changes
      pitch_value=pitchParam.value;
    }
  }

  // Draw panel with gas curve drawing
  public void paintComponent(Graphics g)
  {
    Graphics2D g2=(Graphics2D)g;
    // Layout shared with the mouse handlers: a 30 pixel left frame and a 15 pixel bottom frame,
    // with xn and yn at the centre of the plot. Here x_scale is one point step, and y_scale is the
    // pixels per 100 units, so 128 units reach half the plot height. At 130 by 115: yn 50, xn 80,
    // x_scale 20, y_scale 39, so value 100 is drawn at y 11.
    int w=getBounds().width;
    int h=getBounds().height;
    int yn=(h-15)/2;
    int xn=(w-30)/2+30;
    int x_scale=(w-30)/5;
    int y_scale=((h-15)*100)/256;

    g2.setColor(Color.white);
    g2.fillRect(0,0,w,h);

    g2.setColor(Color.decode("#E0E0FF"));
    // Shades everything below twice the minimum value; minimum 20 with y_scale 39 starts 15 pixels
    // below the centre line.
    g2.fillRect(30,yn+2*minimum_value*y_scale/100,w,h); //blue Background

    g2.setColor(Color.decode("#F0F0F0"));
    // The gridlines labelled 100 and -100 sit at value 96.
    g2.drawLine(30,yn+96*y_scale/100,w,yn+96*y_scale/100); //lines 100 and -100
    g2.drawLine(30,yn-96*y_scale/100,w,yn-96*y_scale/100);

    g2.drawLine(xn+2*x_scale,0,xn+2*x_scale,h-15); //lines at x 100 and -100
    g2.drawLine(xn-2*x_scale,0,xn-2*x_scale,h-15);

    //draw points and lines for the values
    int last_x=0;
    int last_y=0;
    // Draws seven points: the five stored ones and one extra at each end, mirrored across the
    // outer point; werte[0] -100 and werte[1] -50 give -150 at i = -1.
    for (int i=-1;i<6;i++)
    {
      int val;
      if (i<0) val=werte[0]-(werte[1]-werte[0]); //extrapolated point at left
      else if (i==5) val=werte[4]-(werte[3]-werte[4]); //extrapolated point at right
      else val=werte[i];
      // The point whose index equals cursor is red; the connecting lines are always blue.
      if (i==cursor) g2.setColor(Color.RED);
      else g2.setColor(Color.BLUE);
      int x=xn+x_scale*(i-2); //point 2 is at the center
      int y=yn-val*y_scale/100;
      g2.fillRect(x-4,y-4,8,8); //draw 8x8 point
      g2.setColor(Color.BLUE);
      if (i>-1) g2.drawLine(last_x,last_y,x,y); //draw lines from i-1 to i
      last_x=x;last_y=y;
    }

    g2.setColor(Color.lightGray);
    // The frame is painted after the curve so that the extra end points and lines reaching into it
    // are covered.
    g2.fillRect(0,0,30,h); //gray Frame left
    g2.fillRect(0,h-15,w,15); //gray Frame bottom


    g.setColor(Color.darkGray);
    g2.drawString("-100",5,yn+5+96*y_scale/100);
    g2.drawString("0",5,yn+5);
    g2.drawString("100",5,yn+5-96*y_scale/100);

    g2.drawString("100",xn-10+2*x_scale,h-5);
    g2.drawString("0",xn-5,h-5); //0 position
    g2.drawString("-100",xn-10-2*x_scale,h-5);

    g2.drawLine(30,yn,w,yn); //center line +- 0
    g2.drawLine(xn,0,xn,h-15); //center line +- 0

    ImageIcon img=new ImageIcon(CMainClass.class.getResource("openFile.png"));
    // This spot matches the hit area that panel_mousePressed tests to open the preset menu.
    g2.drawImage(img.getImage(),2,h-20,this); //show open file icon

    g2.setColor(Color.green.darker());
    // 800 pitch units equal one point step; pitch_value 1600 with x_scale 20 lands 40 pixels right
    // of centre, on the line labelled 100.
    g2.drawLine(xn+pitch_value*x_scale/800,0,xn+pitch_value*x_scale/800,h-15); //pitch status line
    g2.drawLine(xn+pitch_value*x_scale/800+1,0,xn+pitch_value*x_scale/800+1,h-15); //second pixel of pitch status line
  }

  // mouse move
  public void panel_mouseDragged( MouseEvent e )
  {
    int mouse_click_x=e.getX();
    int mouse_click_y=e.getY();
    int w=getBounds().width;
    int h=getBounds().height;
    int yn=(h-15)/2;
    int xn=(w-30)/2+30;
    int x_scale=(w-30)/5;
    int y_scale=((h-15)*100)/256;

    // Inverts the mapping used by paintComponent: with yn 50 and y_scale 39, dragging to y 11
    // gives 39*100/39 = 100. The value is written only while a point is selected, and the timer
    // does the sending.
    int val=(yn-mouse_click_y)*100/y_scale;
    if (val<-127) val=-127;
    if (val>127) val=127;

    if ((cursor>=0)&&(cursor<5))
    {
      werte[cursor]=val;
      repaint();
    }

  }

  // blends a linear and a negative expo curve by the given percentage; the five points take every
  // fourth entry of the 17 point table, mirrored around point 2
  public void calc_neg_expo(int prozent)
  {
    // Uses entries 0, 4 and 8 of this nine-entry table against the linear values 0, 64 and 128,
    // then mirrors them negated below point 2. At 50 percent, point 3 is 64+56*50/100 = 92 and
    // point 4 is 128+(-50/100) = 128, so werte becomes -128,-92,0,92,128.
    byte expon_negativ[]={ 0,64,96,112,120,124,126,127,127};
    for (int i=0;i<3;i++)
    {
      int lin=i*4*16;
      int expo=expon_negativ[i*4];
      int val=lin+(expo-lin)*prozent/100;
      werte[2+i]=val;
      werte[2-i]=-val;
    }
  }


  // select curve point, show preset menu if icon is hit
  public void panel_mousePressed( MouseEvent e )
  {
    int mouse_click_x=e.getX();
    int mouse_click_y=e.getY();
    int w=getBounds().width;
    int h=getBounds().height;
    int yn=(h-15)/2;
    int xn=(w-30)/2+30;
    int x_scale=(w-30)/5;
    int y_scale=((h-15)*100)/256;
    // Rounds the offset from xn to the nearest step; the half step is subtracted on the left
    // because integer division truncates toward zero. With xn 80 and x_scale 20, x 100 gives
    // 30/20+2 = 3 and x 65 gives -25/20+2 = 1.
    if ((mouse_click_x-xn)<0)cursor=((mouse_click_x-xn-x_scale/2)/x_scale)+2;
    else cursor=((mouse_click_x-xn+x_scale/2)/x_scale)+2;

    if ((cursor<0)||(cursor>=5)) cursor=-1;
    repaint();
    // give preset popup menu if open file icon is hit
    if ((mouse_click_x<30)&&(mouse_click_y>h-20))
    {
      JPopupMenu pm=new JPopupMenu("Context popup");

      // Each preset overwrites all five points; the timer then sends them like a manual edit.
      JMenuItem pmenuReset=new JMenuItem(l.s("Linear"));
      pmenuReset.addActionListener(new ActionListener()
      {
        public void actionPerformed( ActionEvent e )
        {
          byte table[]={-100,-50,0,50,100};
          for (int i=0;i<5;i++) werte[i]=table[i];
          repaint();
        }

      });
      pm.add(pmenuReset);

      JMenuItem pmenuDefault=new JMenuItem(l.s("Electric Default"));
      pmenuDefault.addActionListener(new ActionListener()
      {
        public void actionPerformed( ActionEvent e )
        {
          byte table[]={90,60,50,60,90};
          for (int i=0;i<5;i++) werte[i]=table[i];
          repaint();
        }

      });
      pm.add(pmenuDefault);
      JMenuItem pmenuReset1=new JMenuItem(l.s("Nitro 3D"));
      pmenuReset1.addActionListener(new ActionListener()
      {
        public void actionPerformed( ActionEvent e )
        {
          byte table[]={100,30,0,30,100};
          for (int i=0;i<5;i++) werte[i]=table[i];
          repaint();
        }

      });
      pm.add(pmenuReset1);
      JMenuItem pmenuReset2=new JMenuItem(l.s("Nitro 3D Low"));
      pmenuReset2.addActionListener(new ActionListener()
      {
        public void actionPerformed( ActionEvent e )
        {
          byte table[]={90,-10,-30,-10,90};
          for (int i=0;i<5;i++) werte[i]=table[i];
          repaint();
        }

      });
      pm.add(pmenuReset2);
      pm.show(this,e.getX()-20,e.getY()+5);
    }

  }

  /**
   *Start edit mode of ui object
   */
  public void start_edit()
  {
    // Removes the same listener instances that stop_edit added and stops the timer, so nothing is
    // sent while the object is being edited.
    removeMouseListener(mouseListener);
    removeMouseMotionListener(mouseMotionListener);
    timer.stop();
  }

  public void stop_edit()
  {
    addMouseListener(mouseListener);
    addMouseMotionListener(mouseMotionListener);
    timer.start();
  }


  public void paint(Graphics g)
  {
    super.paint(g);
    // Edit mode adds a border, blue when selected and gray otherwise, and a filled 30 by 15 block
    // in the lower right.
    if (edit_mode==true)
    {
      Dimension d=this.getSize();
      if (selected==true) g.setColor(Color.blue); else g.setColor(Color.gray);
      g.drawRect(0,0,d.width-1,d.height-1);
      g.fillRect(d.width-30,d.height-15,30,15);
    }
  }

  /**
   *  Get if object is selected in edit mode
   */
  public boolean isSelected()
  {
    return selected;
  }

  /**
   *  Set if object is selected in edit mode
   */
  public void setSelected(boolean selected)
  {
    this.selected=selected;
    repaint();
  }

  /**
   *  Set edit mode
   */
  public void setEditMode(boolean edit_mode)
  {
    if (edit_mode==true) start_edit();
    else stop_edit();
    this.edit_mode=edit_mode;
    repaint();
  }

  /**
   * Returns v moved half a unit away from zero, so 3 gives 3.5 and -3 gives -3.5, while 0 stays
   * 0.0.
   */
  double double_round(int v)
  {
    if (v>0) return (double)v+0.5;
    if (v<0) return (double)v-0.5;
    return 0.0;
  }

  public void newValue(CAdjustment adjustment)
  {
    if (adjustment.getSourceID()!=myId) //only react if not self
    {
      int parno=adjustment.getParameter();
      if ((parno>=start_parameter)&&(parno<start_parameter+5))
      {
        // All three arrays take the value, so the timer treats it as already sent and does not
        // echo it back.
        werte[parno-start_parameter]=adjustment.getValue();
        store_werte[parno-start_parameter]=adjustment.getValue();
        last_sent_werte[parno-start_parameter]=adjustment.getValue();
      }
      if (parno==minimum_parameter) minimum_value=adjustment.getValue();
      if (parno==pitch_parameter) pitch_value=adjustment.getValue();

      repaint();
    }
  }

  public IXMLElement getXML()
  {
    IXMLElement XMLUi=new XMLElement("UI_OBJECT");
    XMLUi.setAttribute("Type","Gaskurve");
    //Write out position
    IXMLElement XMLPosition=new XMLElement("POSITION");
    XMLPosition.setAttribute("x",""+getBounds().x);
    XMLPosition.setAttribute("y",""+getBounds().y);
    XMLPosition.setAttribute("Width",""+getBounds().width);
    XMLPosition.setAttribute("Height",""+getBounds().height);

    IXMLElement XMLColor=new XMLElement("COLOR");
    // For an opaque colour toHexString gives eight digits with alpha first; dropping two leaves
    // the #rrggbb form that setXML decodes.
    XMLColor.setAttribute("rgb","#"+Integer.toHexString(getBackground().getRGB()).substring(2));
    XMLUi.addChild(XMLColor);

    IXMLElement XMLSettings=new XMLElement("SETTINGS");
    XMLSettings.setAttribute("StartParam",start_parameter+"");
    XMLSettings.setAttribute("MinimumParam",minimum_parameter+"");
    XMLSettings.setAttribute("PitchParam",pitch_parameter+"");
    XMLUi.addChild(XMLSettings);

    XMLUi.addChild(XMLPosition);
    return XMLUi;
  }

  public void setXML(IXMLElement xml)
  {
    // Each section has its own try, so a missing or malformed section keeps the current bounds,
    // colour or parameters and does not stop the others.
    try
    {
      IXMLElement XMLPosition=xml.getFirstChildNamed("POSITION");
      setBounds(XMLPosition.getAttribute("x",0),XMLPosition.getAttribute("y",0),XMLPosition.getAttribute("Width",100),XMLPosition.getAttribute("Height",100));
    }
    catch (Exception e)
    {

    }
    try
    {
      IXMLElement XMLColor=xml.getFirstChildNamed("COLOR");
      setBackground(Color.decode(XMLColor.getAttribute("rgb")));
    }
    catch (Exception e)
    {

    }
    try
    {
      IXMLElement XMLSettings=xml.getFirstChildNamed("SETTINGS");
      // Missing attributes fall back to 83 and 240, not to the initial field values; subscribing
      // happens only when this section is read.
      start_parameter=XMLSettings.getAttribute("StartParam",83);
      minimum_parameter=XMLSettings.getAttribute("MinimumParam",240);
      pitch_parameter=XMLSettings.getAttribute("PitchParam",240);
      subscribe_parameters();
    }
    catch (Exception e)
    {

    }
  }

  public void setImage(String path)
  {

  }


  public void newValue(float value)
  {
    System.out.println("xxxxxx="+value);
  }

  public void callParameterEditor()
  {
  }

  public void willDeleteObject()
  {
    // Removes every listener registered under this id, including the minimum and pitch
    // subscriptions, and stops the timer.
    CParameter.cleanupListenersForId(myId);
    timer.stop();
  }


  public void callUiEditor()
  {
    // The root pane's parent is cast to JFrame to own the dialog, which opens 100 pixels right of
    // and 30 pixels above this object.
    CUiObjectEinstellungenDialog dlg=new CUiObjectEinstellungenDialog((JFrame)this.getRootPane().getParent(),this);
    Point p=this.getLocationOnScreen();
    dlg.setLocation(p.x+100,p.y-30);
    dlg.show();
  }

  /**
   * Timer callback. A tick that finds werte changed only refreshes the snapshot. The next
   * unchanged tick sends each point that differs from last_sent_werte, so values go out 500 to
   * 1000 ms after the last edit rather than during a drag.
   */
  public void actionPerformed(ActionEvent actionEvent)
  {
    //is there some change ?
    boolean change_flag=false;
    for (int i=0;i<5;i++)
    {
      if (store_werte[i]!=werte[i]) change_flag=true;
      store_werte[i]=werte[i];
    }

    if (change_flag==false)
    {
      for (int i=0;i<5;i++)
      {
        if (store_werte[i]!=last_sent_werte[i])
        {
          System.out.println("Werte ausgeben index="+i+" Wert="+store_werte[i]);
          CParameter p=CParameter.getParameterFromId(start_parameter+i);
          if (p!=null) CParameter.adjustParameter(new CAdjustment(myId,p.id,store_werte[i]));
        }
        // Points without a matching parameter are still recorded as sent.
        last_sent_werte[i]=store_werte[i];
      }
    }
    else
    {
      // Prints the curve sampled from x -2000 to 2000, with the points at -1600, -800, 0, 800 and
      // 1600 scaled by 16 and the outer segments extended. For -100,-50,0,50,100, x 400 gives
      // index 2 and y = 0+50*400/50 = 400.
      for (int x=-2000;x<=2000;x+=100)
      {
        int y=0;
        int index=(x+1600)/800;
        if (index<0) index=0;
        if (index>3) index=3;
        y=werte[index]*16+(werte[index+1]-werte[index])*(x-(index-2)*800)/50;
        System.out.print(" "+y);
      }
      System.out.println();
    }

  }

  /**
   * Ids match getUiValueName: 0 start, 1 minimum, 2 pitch. Other ids are ignored. The listeners
   * move to the new parameters.
   */
  public void setUiValue(int id,int value)
  {
    // Old registrations go first because subscribe_parameters adds new ones for the current ids.
    CParameter.cleanupListenersForId(myId);
    switch (id)
    {
      case 0:start_parameter=value;break;
      case 1:minimum_parameter=value;break;
      case 2:pitch_parameter=value;break;
    }
    subscribe_parameters();
  }

  public int getUiValue(int id)
  {
    switch (id)
    {
      case 0:return start_parameter;
      case 1:return minimum_parameter;
      case 2:return pitch_parameter;
    }
    // Unknown ids read as 0.
    return 0;
  }

  public int getUiValueCount()
  {
    return 3;
  }

  public String getUiValueName(int id)
  {
    switch  (id)
    {
      case 0:return "Start Parameter";
      case 1:return "Minimum Parameter";
      case 2:return "Pitch Parameter";
    }
    return "";
  }
}
