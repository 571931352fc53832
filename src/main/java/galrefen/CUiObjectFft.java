/*
 * Plots two 128-bin curves as filled areas: werte1 holds the latest values of parameter 130,
 * written in sequence by the change listener, and werte2 keeps each bin's highest value until a
 * mouse press clears it. A 10 ms Swing timer counts idle ticks, so after a pause in incoming
 * values the next value starts again at bin 0. Moving the mouse sets a marker bin whose frequency
 * and RPM are printed, and edit mode detaches the mouse handlers. Position and colours round-trip
 * through getXML and setXML, and werte1 can be saved to or loaded from XML files.
 */
package galrefen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public class CUiObjectFft extends JLabel implements UiObject,ValueChangeListener,ActionListener
{
  /**
   * Number of bins in werte1, werte2 and kkf; paint splits the width into this many columns.
   */
  public static final int SAMPLES=128;
  private boolean selected=false;
  private boolean edit_mode=false;
  private String path="";
  private int[] werte1=new int[SAMPLES];
  private int[] werte2=new int[SAMPLES];
  private int[] kkf=new int[SAMPLES];

  int kkf_minimum=0;
  int kkf_minimum_level=0;
  int erstes_minimum_pos,erstes_minimum_level;
  int erstes_maximum_pos,erstes_maximum_level;
  int trigger_pos=0,trigger_level=0;
  int kkf_startval=0;

  MouseAdapter mouseAdapter;
  MouseMotionListener mouseMotionListener;
  private int pos=0;

  int myId;

  private javax.swing.Timer timer;

  public CUiObjectFft()
  {
    super();

    this.setOpaque(true);
    this.setBounds(10,10,100,100);
    this.setBackground(Color.white);
    this.setDoubleBuffered(true);

    // myId comes from the counter shared with CUiObjectParameter, and willDeleteObject uses it to
    // remove the listener registered below.
    this.myId=++CUiObjectParameter.id_count;

    CParameter p = CParameter.getParameterFromId(130);

    // If parameter 130 does not exist, no listener is added and the curves get no values from it.
    if (p!=null) p.addChangeListener(this,this.myId);

    // mouseAdapter
    mouseAdapter=new MouseAdapter()
    {
      public void mousePressed(MouseEvent e){
        panel_mousePressed(e);
      }
    };

    // mouseMotionListener
    mouseMotionListener= new MouseMotionListener(){
      public void mouseDragged(MouseEvent e)
      {

      }
      public void mouseMoved(MouseEvent e)
      {
        panel_mouseMoved(e);
      }
    };

    addMouseListener(mouseAdapter);
    addMouseMotionListener(mouseMotionListener);

    // Each 10 ms tick calls actionPerformed, which drives the idle counter that
    // newValue(CAdjustment) checks.
    timer = new javax.swing.Timer(10, this);
    timer.start(); // start the timer

  }

  public void panel_mouseMoved(MouseEvent e)
  {
    int mouse_click_x = e.getX();
    int w = this.getBounds().width;
    // Maps the pointer to a bin: with width 256 and x=100, 100*128/256 = 50; x from 0 to w-1 gives
    // 0 to 127.
    kkf_startval=mouse_click_x*SAMPLES/w;

    repaint();
  }

  public void panel_mousePressed(MouseEvent e)
  {
    // Clears the held per-bin maxima, so werte2 starts collecting peaks afresh.
    for (int i = 0; i <werte2.length; i++) {
      werte2[i]=0;
    }

  }



  /**
   * Shared scale set by normalisieren and reused by normalisieren_s, the max label and the level
   * lines, so paint must call normalisieren first.
   */
  int norm_max=350;

  static final int KKF_LEN=64;
  static final int KKF_MAX_DELAY=32;



  public int[] normalisieren(int[] x)
  {
    // Starts at 350 so small signals are not blown up; only larger magnitudes raise it. With a
    // peak of 700, a value of 350 maps to 350*1900/700 = 950.
    norm_max=350;
    int[] result=new int[x.length];

      // wert suchen

    for (int i = 0; i <x.length; i++) {
      if (Math.abs(x[i])>norm_max)
        norm_max=Math.abs(x[i]);
    }

    for (int i = 0; i <x.length; i++) {
        result[i] = x[i] * 1900 / norm_max;
    }

      return result;
  }

  public int[] normalisieren_s(int[] x)
  {
        int[] result=new int[x.length];

        for (int i = 0; i <x.length; i++) {
            // Uses whatever norm_max the last normalisieren call left, so werte1 is drawn on
            // werte2's scale.
            result[i] = x[i] * 1900 / norm_max;
        }

        return result;
  }

  public int[] normalisieren_kkf(int[] x)
  {
    int[] result=new int[x.length];

    for (int i = 0; i <x.length; i++) {
        // Integer division truncates toward zero: 27 gives 2 and -27 gives -2.
        result[i] = (x[i] /10);
    }

    return result;
  }


  static int[] rc_values=new int[3*KKF_MAX_DELAY];
  static int[] gyro_values=new int[2*KKF_MAX_DELAY];
  int rc_values_pos=0;
  int gyro_values_pos=0;
  static int medium_relevanz=1000;
  static int delay=0;
  static int delay_count=0;

  int rc_input_old,gyro_input_old;


  int abs(int x)
  {
    return  (Math.abs(x));

  }


  int max_rc_transient=300;
  int max_gyro_transient=200;
  static final int MAX_STORE=15;

  int[] rc_store=new int[MAX_STORE];


  int[] gyro_store=new int[MAX_STORE];

  int frame_count=0;
  int rc_trigger=0,rc_edge=0;

  int delay_offset_counter=0;

  public void do_analyse(int[] x)
  {
    erstes_minimum_pos=0;
    erstes_minimum_level=0;
    erstes_maximum_pos=0;
    erstes_maximum_level=0;

    int state=0;
    boolean triggered=false;
    int x_old=x[0];
    int minimum=0,maximum=0;
    int min_start_pos=0;
    trigger_pos=0;

    // Scanning starts at the marker bin, but the smoothing is seeded from x[0].
    for (int i = kkf_startval; i < SAMPLES; i++) {

      // Exponential smoothing on the previous smoothed value: old 60 and sample 0 give (300+0)/6 =
      // 50, a drop of 10, which exceeds 5 and triggers.
      int akt=(x_old*5+x[i])/6;

      if (!triggered)
      {
        if (akt-x_old<-5)
        {
          triggered=true;
          trigger_pos=i;
          trigger_level=akt;
          minimum=akt;
        }

      }
      else
      {
        switch(state)
        {

          case 0: // suche erstes MINIMUM
            if (akt<=minimum)
              minimum=akt;
            else
            {
              // The smoothed curve has turned upward; the minimum is logged 6 bins back, at the
              // previous smoothed level.
              erstes_minimum_pos=i-6;
              erstes_minimum_level=x_old;
              state=1;

              // The maximum search waits until as far past the minimum as the minimum lay past the
              // trigger: trigger 10 and minimum 14 give 18.
              min_start_pos=trigger_pos+2*(erstes_minimum_pos-trigger_pos);
              // Starting 20 below the minimum lets any later point within that range begin the
              // running maximum.
              maximum=minimum-20;
            }


          break;

          case 1: // suche erstes MAXIMUM
            if (i>min_start_pos)
            {
              if (akt>=maximum)
              {
                maximum=akt;
              }
              else
              {
                // When the curve falls again, the first maximum is logged like the minimum, and
                // state 2 ends the search because no case handles it.
                erstes_maximum_pos=i-6;
                erstes_maximum_level=x_old;
                state=2;
              }
            }
          break;


        }

      }
      x_old=akt;

    }


  }



  public void paint(Graphics g)
  {
    super.paint(g);

    Dimension d = this.getSize();

    int last_value;
    int[] s;
    int y,y1,k;
    Polygon p;


    // WERTE2 oben--------------------------------------------------------------------------
    // Flaeche von jedem Wert zum folgenden fuellen

    s=normalisieren(werte2);
    y=s[0];
    y1=y;
    last_value=y;
    g.setColor (Color.decode("#C0FFC0"));

    // Each bin becomes a quadrilateral that runs from the previous bin's height to this one's and
    // down to the bottom edge, so the tops form a connected line.
    for (int i = 0; i <s.length; i ++)
      {
        y1=s[i];
        p=new Polygon();
        // Scaled values map onto 2000 height units, 2 pixels above the base: height 200 and value
        // 950 give y = 200-95-2 = 103.
        p.addPoint(d.width*(i)/SAMPLES,d.height-(last_value)*d.height/2000-2);
        p.addPoint(d.width*(i+1)/SAMPLES,d.height-(y1)*d.height/2000-2);
        p.addPoint(d.width*(i+1)/SAMPLES,d.height-1);
        p.addPoint(d.width*(i)/SAMPLES,d.height-1);
        g.fillPolygon(p);
        last_value=y1;
      }





    // WERTE1 ------------------------------------------------------------------------------
    // Flaeche von jedem Wert zum folgenden fuellen
    s=normalisieren_s(werte1);


    g.setColor (Color.green.darker());
    y=s[0];
    last_value=y;
    y1=y;
    for (int i = 0; i <s.length; i ++)
      {
        y1=s[i];
        p=new Polygon();
        p.addPoint(d.width*(i)/SAMPLES,d.height-(last_value)*d.height/2000-2);
        p.addPoint(d.width*(i+1)/SAMPLES,d.height-(y1)*d.height/2000-2);
        p.addPoint(d.width*(i+1)/SAMPLES,d.height-1);
        p.addPoint(d.width*(i)/SAMPLES,d.height-1);
        g.fillPolygon(p);
        last_value=y1;
      }

    g.setColor(Color.black);
    g.drawString("max="+norm_max,10,12);


        // level lines *********************************************************
    for (int n = 0; n <3; n ++)
    {
      g.setColor(Color.decode("#C0FFC0"));
      // Level line n sits at raw value 100*n, scaled by 2000/norm_max: with norm_max 350 and
      // height 200, n=1 gives 571 units and y = 200-57 = 143.
      g.drawLine(0,d.height-(n*200000/norm_max)*d.height/2000,d.width,d.height-(n*200000/norm_max)*d.height/2000);

    }

    for (int n = 3; n<4; n++)
    {
      g.setColor(Color.yellow.brighter());
      g.drawLine(0,d.height-(n*200000/norm_max)*d.height/2000,d.width,d.height-(n*200000/norm_max)*d.height/2000);

    }

    // Higher lines follow the same rule; those beyond the top get a negative y.
    for (int n = 4; n <200; n ++)
    {
      g.setColor(Color.decode("#FFE0E0"));
      g.drawLine(0,d.height-(n*200000/norm_max)*d.height/2000,d.width,d.height-(n*200000/norm_max)*d.height/2000);
    }
    // --------------------------------------------------------------------------------------
    g.setColor(Color.decode("#C0FFC0"));

    for (int i=0;i<500;i+=50)
    {
      // Ten vertical lines, for i from 0 to 450, map to bins 0, 12, 25 and so on up to 115.
      k=i*SAMPLES/500;
      g.drawLine(d.width*(k)/SAMPLES,0,d.width*(k)/SAMPLES,d.height);
    }

    g.setColor (Color.gray);
    g.drawLine(d.width*kkf_startval/SAMPLES,0,d.width*kkf_startval/SAMPLES,d.height);


    // anzeige Uebergabe Wert

    DecimalFormat df = new DecimalFormat();
    df.setMaximumFractionDigits(2);
    df.setMinimumFractionDigits(2);


    // Each bin counts as 3.9 Hz: marker bin 10 prints 39.00Hz and, times 60, 2340 RPM, formatted
    // for the default locale.
    g.drawString(df.format((float)kkf_startval*3.9)+"Hz",d.width*kkf_startval/SAMPLES+5,25);
    df.setMaximumFractionDigits(0);
    df.setMinimumFractionDigits(0);
    g.drawString(df.format((float)kkf_startval*3.9*60.0)+" RPM",d.width*kkf_startval/SAMPLES+5,37);



    try
    {
      g.setColor (Color.gray);
      // Horizontal line at the held value of the bin before the marker, scaled by 19/20 to match
      // the curves' 1900-of-2000 scale. At marker 0 the index is -1, and the caught exception
      // skips the line and label.
      g.drawLine(0,d.height-(werte2[kkf_startval-1]*19*d.height/norm_max/20),d.width,d.height-(werte2[kkf_startval-1]*19*d.height/norm_max/20));

      g.drawString(df.format((float)(werte2[kkf_startval-1])),d.width-40,d.height-(werte2[kkf_startval-1]*d.height*19/norm_max/20)-3);
    }
    catch (Exception e)
    {

    }


    g.setColor(Color.darkGray);
    g.drawRect(0,0,d.width-1,d.height-1);


    // In edit mode the frame is redrawn blue when selected and gray otherwise, with a filled tab
    // in the lower right corner.
    if (this.edit_mode==true)
    {
      if (this.selected==true)
        g.setColor(Color.blue);
      else
        g.setColor(Color.gray);

      g.drawRect(0,0,d.width-1,d.height-1);
      g.fillRect(d.width-30,d.height-15,30,15);
    }

  }



  public boolean isSelected()
  {
    return this.selected;
  }

  public void setSelected(boolean selected)
  {
    this.selected=selected;
    this.repaint();
  }

  public void setEditMode(boolean edit_mode)
  {
    // While editing, the mouse no longer moves the marker or clears the peaks.
    if (edit_mode==true)
    {
      this.removeMouseListener(mouseAdapter);
      this.removeMouseMotionListener(mouseMotionListener);
    }
    else
    {
      this.addMouseListener(mouseAdapter);
      this.addMouseMotionListener(mouseMotionListener);
    }

    this.edit_mode=edit_mode;

    this.repaint();
  }

  public IXMLElement getXML()
  {
    IXMLElement XMLUi= new XMLElement("UI_OBJECT");
      XMLUi.setAttribute("Type","Fft");

      IXMLElement XMLPosition= new XMLElement("POSITION");
        XMLPosition.setAttribute("x",this.getBounds().x+"");
        XMLPosition.setAttribute("y",this.getBounds().y+"");
        XMLPosition.setAttribute("Width",this.getBounds().width+"");
        XMLPosition.setAttribute("Height",this.getBounds().height+"");

      IXMLElement XMLColor= new XMLElement("COLOR");
        // getRGB carries alpha in the top byte; substring(2) drops its two hex digits, so opaque
        // white gives #ffffff.
        XMLColor.setAttribute("rgb","#"+Integer.toHexString(this.getBackground().getRGB()).substring(2));
        XMLColor.setAttribute("f_rgb","#"+Integer.toHexString(this.getForeground().getRGB()).substring(2));

      XMLUi.addChild(XMLColor);
      IXMLElement XMLSettings= new XMLElement("SETTINGS");
      XMLUi.addChild(XMLSettings);


    // setXML finds children by name, so POSITION coming after COLOR and SETTINGS does not matter.
    XMLUi.addChild(XMLPosition);

    return XMLUi;
  }


  public void setXML(IXMLElement xml)
  {
    try
    {
      // position

      IXMLElement XMLPosition=xml.getFirstChildNamed("POSITION");

      // Missing attributes fall back to 0, 0, 100 and 100; if POSITION itself cannot be read, the
      // catch leaves the bounds as they were.
      setBounds(
      XMLPosition.getAttribute("x",0),
      XMLPosition.getAttribute("y",0),
      XMLPosition.getAttribute("Width",100),
      XMLPosition.getAttribute("Height",100));

    }
    catch(Exception e)
    {

    }

    // A separate try block keeps a colour failure from affecting the position already applied.
    try
    {
      // farben

      IXMLElement XMLColor=xml.getFirstChildNamed("COLOR");
      if (XMLColor.hasAttribute("rgb"))
      {
        setBackground(Color.decode(XMLColor.getAttribute("rgb","#000000")));
      }
      if (XMLColor.hasAttribute("f_rgb"))
      {
        setForeground(Color.decode(XMLColor.getAttribute("f_rgb","#000000")));
      }
    }
    catch (Exception e)
    {

    }

  }

  public void newValue(float fvalue)
  {
    // Rounds to nearest, so 2.5 becomes 3; unlike newValue(CAdjustment), this writes at pos first
    // and advances afterwards.
    int value=Math.round(fvalue);

    werte1[pos]=(value);
    this.repaint();
    pos++;
    pos%=werte1.length;
  }

  public void callParameterEditor()
  {

  }

  public void willDeleteObject()
  {
    // Stops the ticks and drops the listeners registered under myId.
    timer.stop();
    CParameter.cleanupListenersForId(myId);
  }

  public void callUiEditor()
  {

    // The cast requires the root pane's parent to be a JFrame; the dialog then opens 100 pixels
    // right of and 30 above this component on screen.
    CUiObjectEinstellungenDialog dlg=new CUiObjectEinstellungenDialog((JFrame)this.getRootPane().getParent(),this);

    Point p=this.getLocationOnScreen();

    dlg.setLocation(p.x+100,p.y-30);
    dlg.setVisible(true);

  }

  public String getUiImage()
  {
    return this.path;
  }

  public void setUiImage(String path)
  {
     this.path=path;
    // The icon is resolved under CMainClass.home_path, while the relative path is what is stored
    // and returned by getUiImage.
    this.setIcon(new ImageIcon(CMainClass.home_path+File.separator+path));

    this.repaint();
  }

  int idle=10;

  /**
   * pos is moved on, wrapping at SAMPLES, before the write. After a gap of 20 or more ticks it is
   * set to 0 first, so a new frame starts at bin 0.
   */
  public void newValue(CAdjustment adjustment)
  {
     switch (adjustment.getParameter())
     {
       case 130:
          pos=(pos+1)%werte1.length;

          if (idle>=20)
          {
            for (int i = 0; i < SAMPLES; i++) {
            }
            pos=0;
          }
          // Any incoming value restarts the idle count, so a reset needs 20 ticks without data.
          idle=0;

          werte1[pos]=adjustment.getValue();

          // Peak hold: werte2 keeps the largest value seen per bin until a mouse press.
          if (werte1[pos]>werte2[pos]) werte2[pos]=werte1[pos];

       break;

     }

     repaint();
     pos%=werte1.length;
  }

  /**
   * Writes werte1 as SAMPLES ROW elements to a time-stamped file in the relative transient
   * directory. A write error is shown to the user.
   */
  public void save()
  {
    IXMLElement XMLSave= new XMLElement("DATA");

    for (int i = 0; i < SAMPLES; i++) {
      IXMLElement XMLRow= new XMLElement("ROW");
      // The attribute name must match the one load reads.
      XMLRow.setAttribute("Energy",werte1[i]+"");
      XMLSave.addChild(XMLRow);

    }

    try
    {
      // The path is relative to the working directory, and the millisecond timestamp keeps file
      // names distinct.
      CXMLHelper.saveXML(new File("transient/fft_"+new Date().getTime()+".xml"),XMLSave);
    }
    catch (IOException e)
    {
      JOptionPane.showMessageDialog(this,e.getMessage(),l.s("Error"),JOptionPane.ERROR_MESSAGE);
    }

  }

  File current_dir=new File("transient");

  public void load()
  {

    JFileChooser chooser = new JFileChooser();
    chooser.setCurrentDirectory(this.current_dir);
    int returnVal = chooser.showOpenDialog(this);

    if(returnVal == JFileChooser.APPROVE_OPTION)
    {
      //Auswählen machen wenn nicht abgebrochen wurde
      this.current_dir=chooser.getCurrentDirectory();
      try
      {
        IXMLElement XMLLoad=CXMLHelper.loadXML(chooser.getSelectedFile());
        // Rows fill werte1 from bin 0 in document order. With fewer than SAMPLES rows, later bins
        // keep their values. With more, the write at bin 128 throws after the first 128 are
        // stored; the exception is caught and printed, and the repaint is skipped.
        for (int i=0;i<XMLLoad.getChildrenCount();i++)
        {
          IXMLElement XMLRow=XMLLoad.getChildAtIndex(i);
          werte1[i]=XMLRow.getAttribute("Energy",0);
        }
        repaint();
      }
      catch(Exception ex)
      {
        ex.printStackTrace();
      }
    }

  }

  public void actionPerformed(ActionEvent actionEvent)
  {
    idle++;
    // The reset happens only on the tick that reaches exactly 20; idle keeps counting above 20, so
    // newValue's idle>=20 check still sees the gap.
    if (idle==20)
    {
      pos=0;
    }
   }

}
