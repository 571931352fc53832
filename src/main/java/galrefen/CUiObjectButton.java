/*
 * A Swing button that serves as an editable UI object: it is placed on a panel, saved to XML and
 * loaded back. Its caption comes from an i18n string. Text after an '@' is cut from the caption
 * and, on click, passed to openUrl to run as a command; without an '@' a click sets the linked
 * CUiObjectParameter to 1.0. In edit mode the button is disabled and draws a frame, and its mouse
 * presses and drags are passed to the parent panel so the panel can handle them. Three integer
 * settings are exposed by index for the settings dialog, and getXML and setXML use the same
 * element names.
 */
package galrefen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/**
 * The UiObject and settings interfaces let the panel and the dialogs handle this button through
 * the same getter and setter pairs.
 */
public class CUiObjectButton extends JButton implements UiObject, IUiObjectEinstellungenImage, IUiObjectEinstellungenText, IUiObjectEinstellungenValue, IUiObjectEinstellungenFont, IUiObjectEinstellungenOpaque, IUiObjectEinstellungenTooltip {
  private boolean selected=false;
  private boolean edit_mode=false;
  private CUiObjectParameter parameter;
  /**
   * Image path relative to CMainClass.home_path; an empty value means getXML writes no IMAGE
   * element.
   */
  private String path="";
  Ci18nString i18nString = new Ci18nString();
  Ci18nString i18nTooltip = new Ci18nString();
  /**
   * Confirmation mode: 0 runs the action at once, 1 asks a yes/no question that shows the caption,
   * and 2 shows the tooltip text as a dialog before running.
   */
  int nachfrage=0;
  /**
   * 0 places the text right of the icon and 1 places it left; other values leave the text position
   * unchanged.
   */
  int alignment=0;
  /**
   * When 1, setText always shows an empty caption.
   */
  int hide_text=0;

  /**
   * Zero insets let the icon and text use the whole bounds with no border margin.
   */
  public Insets getInsets() {
    return new Insets(0,0,0,0);
  }

  public CUiObjectButton() {
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Decoration is painted after super.paint so that it lies on top of the normal button face.
   */
  public void paint(Graphics g) {
    super.paint(g);
    if(edit_mode) {
      Dimension d = getSize();
      if(selected)
        g.setColor(Color.blue);
      else
        g.setColor(Color.gray);
      // The width and height are reduced by one because drawRect covers width+1 by height+1
      // pixels.
      g.drawRect(0,0,d.width-1,d.height-1);
      // Fills a 30x15 block in the bottom-right corner in the same blue or gray as the frame.
      g.fillRect(d.width-30,d.height-15,30,15);
    }
  }

  /**
   * Ist das Objekt ausgewählt
   * @return Ist das Objekt ausgewählt
   */
  public boolean isSelected() {
    return selected;
  }

  /**
   * Objekt selektieren
   * @param selected Ist das Objekt selektiert
   */
  public void setSelected(boolean selected) {
    this.selected=selected;
    repaint();
  }

  /**
   * Edit Modus setzen
   * @param edit_mode Ist das Objekt im Edit-Mode
   */
  public void setEditMode(boolean edit_mode) {
    this.edit_mode=edit_mode;
    // Disabling the button in edit mode stops clicks from firing this_actionPerformed while the
    // object is being arranged.
    setEnabled(!edit_mode);
    repaint();
  }

  /**
   * XML Eigenschaften dieses Objekts zurückgeben
   * @return Objekt XML
   */
  public IXMLElement getXML() {
    IXMLElement XMLUi = new XMLElement("UI_OBJECT");
    XMLUi.setAttribute("Type","Button");

    IXMLElement XMLPosition = new XMLElement("POSITION");
    XMLPosition.setAttribute("x",getBounds().x+"");
    XMLPosition.setAttribute("y",getBounds().y+"");
    XMLPosition.setAttribute("Width",getBounds().width+"");
    XMLPosition.setAttribute("Height",getBounds().height+"");
    XMLUi.addChild(XMLPosition);

    IXMLElement XMLColor = new XMLElement("COLOR");
    // getRGB returns ARGB, and substring(2) drops the alpha digits; for example opaque red
    // 0xffff0000 gives "ffff0000", which becomes "#ff0000", the form Color.decode reads in setXML.
    XMLColor.setAttribute("rgb","#"+Integer.toHexString(getBackground().getRGB()).substring(2));
    XMLColor.setAttribute("Opaque",isOpaque()?"True":"False");
    XMLUi.addChild(XMLColor);

    IXMLElement XMLText = new XMLElement("TEXT");
    XMLText.setAttribute("Value",i18nString.getString());
    i18nString.adaptXML(XMLText);
    XMLUi.addChild(XMLText);

    IXMLElement XMLFont = new XMLElement("FONT");
    XMLFont.setAttribute("Name",getFont().getName()+"");
    XMLFont.setAttribute("Style",getFont().getStyle()+"");
    XMLFont.setAttribute("Size",getFont().getSize()+"");
    XMLUi.addChild(XMLFont);

    IXMLElement XMLTooltip = new XMLElement("TOOLTIP");
    XMLTooltip.setAttribute("Value",i18nTooltip.getDefaultString());
    i18nTooltip.adaptXML(XMLTooltip);
    XMLUi.addChild(XMLTooltip);

    IXMLElement XMLSettings = new XMLElement("SETTINGS");
    XMLSettings.setAttribute("Nachfrage",nachfrage+"");
    XMLSettings.setAttribute("Alignment",alignment+"");
    XMLSettings.setAttribute("HideText",hide_text+"");
    XMLUi.addChild(XMLSettings);

    if(path.length()>0) {
      IXMLElement XMLImage = new XMLElement("IMAGE");
      XMLImage.setAttribute("Path",path);
      XMLUi.addChild(XMLImage);
    }

    // parameter is set in jbInit, so it is present for any object built by the constructor.
    XMLUi.addChild(parameter.getXML());
    return XMLUi;
  }

  public void setImage(String path) {
    this.path=path;
    // Only the normal icon is set here, while setUiImage also sets the rollover, selected and
    // pressed icons.
    setIcon(new ImageIcon(CMainClass.home_path+File.separator+path));
    repaint();
  }

  public String getUiImage() {
    return path;
  }

  public void setUiImage(String path) {
    this.path=path;
    // One icon object is used for all five states, so the image does not change on hover or press.
    ImageIcon ic = new ImageIcon(CMainClass.home_path+File.separator+path);
    setIcon(ic);
    setRolloverIcon(ic);
    setSelectedIcon(ic);
    setRolloverSelectedIcon(ic);
    setPressedIcon(ic);
    repaint();
  }

  /**
   * Each property is read in its own try block, so an exception in one block, for example from an
   * absent child element, keeps that property's current value and the next block still runs.
   */
  public void setXML(IXMLElement xml) {
    try {
      IXMLElement XMLPosition = xml.getFirstChildNamed("POSITION");
      setBounds(XMLPosition.getAttribute("x",0),XMLPosition.getAttribute("y",0),XMLPosition.getAttribute("Width",100),XMLPosition.getAttribute("Height",100));
    }
    catch(Exception e) {};
    try {
      IXMLElement XMLText = xml.getFirstChildNamed("TEXT");
      this.i18nString=new Ci18nString(XMLText,XMLText.getAttribute("Value","Label"));
      setText(i18nString.getString());
    }
    catch(Exception e) {};
    try {
      IXMLElement XMLColor = xml.getFirstChildNamed("COLOR");
      setBackground(Color.decode(XMLColor.getAttribute("rgb","#000000")));
      setOpaque(XMLColor.getAttribute("Opaque","True").equalsIgnoreCase("True"));
    }
    catch(Exception e) {};
    try {
      IXMLElement XMLImage = xml.getFirstChildNamed("IMAGE");
      setUiImage(XMLImage.getAttribute("Path",""));
    }
    catch(Exception e) {};
    try {
      IXMLElement XMLSettings = xml.getFirstChildNamed("SETTINGS");
      nachfrage=XMLSettings.getAttribute("Nachfrage",0);
      alignment=XMLSettings.getAttribute("Alignment",0);
      hide_text=XMLSettings.getAttribute("HideText",0);
      // Called again after the settings are loaded because hide_text decides whether the caption
      // shows.
      setText(i18nString.getString());
      switch(alignment) {
        case 0:
          setHorizontalTextPosition(SwingConstants.RIGHT);
          break;
        case 1:
          setHorizontalTextPosition(SwingConstants.LEFT);
          break;
      }
    }
    catch(Exception e) {};
    try {
      IXMLElement XMLFont = xml.getFirstChildNamed("FONT");
      // The defaults are an empty name and size 0, used when the attributes are absent.
      Font font = new Font(XMLFont.getAttribute("Name",""),XMLFont.getAttribute("Style",Font.PLAIN),XMLFont.getAttribute("Size",0));
      setFont(font);
    }
    catch(Exception e) {};
    try {
      IXMLElement XMLTooltip = xml.getFirstChildNamed("TOOLTIP");
      i18nTooltip=new Ci18nString(XMLTooltip,XMLTooltip.getAttribute("Value","Label"));
      setToolTipText(Ci18nString.createToolTipString(i18nTooltip.getString()));
    }
    catch(Exception e) {};
    try {
      IXMLElement XMLParameter = xml.getFirstChildNamed("PARAMETER");
      // The old parameter's listeners are removed before it is replaced, so the discarded object
      // is not left registered.
      parameter.unregisterListeners();
      parameter = new CUiObjectParameter(this,XMLParameter);
    }
    catch(Exception e) {}
  }

  private void jbInit() throws Exception {
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        Component c = (Component)e.getSource();
        // The parent is cast to CUiObjectPanel, so the button must sit directly on such a panel;
        // null passes the cast and is then skipped.
        CUiObjectPanel parent=(CUiObjectPanel)c.getParent();
        if(parent != null) {
          MouseListener[] l = parent.getMouseListeners();
          // The event point is shifted by the button's location so that the panel's listeners get
          // coordinates in the panel's own space.
          e.translatePoint(c.getX(),c.getY());
          for(int i=0;i<l.length;i++) {
            l[i].mousePressed(e);
          }
        }
      }
    });
    addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseDragged(MouseEvent e) {
        Component c = (Component)e.getSource();
        CUiObjectPanel parent=(CUiObjectPanel)c.getParent();
        if(parent != null) {
          MouseMotionListener[] l = parent.getMouseMotionListeners();
          // Drag events get the same shift into the parent's coordinates as presses.
          e.translatePoint(c.getX(),c.getY());
          for(int i=0;i<l.length;i++) {
            l[i].mouseDragged(e);
          }
        }
      }
    });
    this.setBounds(50,50,100,100);
    this.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        this_actionPerformed(e);
      }
    });
    parameter =new CUiObjectParameter(this);

  }

  /**
   * Builds the command from CMainClass.CallString when it is set, replacing [S] with the URL, [A]
   * with a double quote and [B] with a space; otherwise it uses a cmd "start" call with the URL
   * escaped. In both cases [X] is replaced by the hex string built below.
   */
  public static void openUrl(String url) {
    String cmd=null;
    try {
      if(CMainClass.CallString!=null)
        cmd = CMainClass.CallString.replace("[S]",url).replace("[A]","\"").replace("[B]"," ");
      else
        cmd =  "cmd /C \"start "+escapeCmdChars(url)+"\"";

      String sSerial="";
      try {
        // Each of parameters 510 to 514 adds the high and low nibble of its lowest byte as one hex
        // digit each, so a value of 0x3A adds "3a" and all five add ten characters.
        sSerial+=Integer.toHexString((CParameter.getParameterFromId(510).value & 0xf0)>>4);
        sSerial+=Integer.toHexString(CParameter.getParameterFromId(510).value & 0xf);
        sSerial+=Integer.toHexString((CParameter.getParameterFromId(511).value & 0xf0)>>4);
        sSerial+=Integer.toHexString(CParameter.getParameterFromId(511).value & 0xf);
        sSerial+=Integer.toHexString((CParameter.getParameterFromId(512).value & 0xf0)>>4);
        sSerial+=Integer.toHexString(CParameter.getParameterFromId(512).value & 0xf);
        sSerial+=Integer.toHexString((CParameter.getParameterFromId(513).value & 0xf0)>>4);
        sSerial+=Integer.toHexString(CParameter.getParameterFromId(513).value & 0xf);
        sSerial+=Integer.toHexString((CParameter.getParameterFromId(514).value & 0xf0)>>4);
        sSerial+=Integer.toHexString(CParameter.getParameterFromId(514).value & 0xf);
      }
      catch(Exception e) {
        e.printStackTrace();
      }
      cmd=cmd.replace("[X]",sSerial);
      System.out.println("Kommando: <"+cmd+">");
      // Runtime.exec(String) splits the command on whitespace, which is why the template has [A]
      // and [B] placeholders for quotes and spaces.
      final Process p = Runtime.getRuntime().exec(cmd);
      // The wait for the process runs on its own thread so the Swing thread is not blocked; it
      // only prints the exit code.
      new Thread() {
        public void run() {
          try {
            int res = p.waitFor();
            System.out.println("Kommando Ergebnis: "+res);
          }
          catch(InterruptedException ex) {}
        }
      }.start();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  private static String escapeCmdChars(String s) {
    StringBuilder sb = new StringBuilder();
    for(int i=0;i<s.length();i++) {
      char c = s.charAt(i);
      // Each cmd metacharacter in this set is prefixed with '^', so "a&b" becomes "a^&b".
      if("^&|<>()\"".indexOf(c)>=0)
        sb.append('^');
      sb.append(c);
    }
    return sb.toString();
  }

  public void this_actionPerformed(ActionEvent e) {
    boolean do_it=true;
    if(nachfrage==1) {
      Object[] options = {"OK", "CANCEL"};
      // showOptionDialog returns the index of the chosen option, so only "OK" (index 0) gives
      // true; Cancel or closing the dialog gives false.
      do_it = JOptionPane.showOptionDialog(CMainClass.frame,l.s("Are you sure you want to execute this function?")+"  :"+i18nString.getString(),
          l.s("Warning"),
          JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
          null, options, null)==0;
    }
    if(nachfrage==2) {
      //Text einer Information holen
      String s=i18nTooltip.getString().replaceAll("<br>","\n").replaceAll("<p>","\n\n");

      //Dem Titel der Infomeldung etwas aus dem Text interpretieren
      String sHeadline;
      String sBody;
      // The check is > 0, not >= 0, so a '~' at position 0 gives no headline; "Reset~Clears all"
      // gives the title "Reset" and the body "Clears all".
      if(s.indexOf("~")>0) {
        sHeadline=s.substring(0,s.indexOf("~"));
        sBody=s.substring(s.indexOf("~")+1);
      }
      else {
        sBody=s;
        sHeadline=l.s("Warning");
      }

      Object[] options = {l.s("OK"), l.s("Cancel")};
      do_it = JOptionPane.showOptionDialog(CMainClass.frame,
          sBody,
          sHeadline,JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
          null, options,null)==0;
    }

    if(do_it) {
      String t = i18nString.getString();
      int p = t.indexOf("@");
      if(p>=0) {
        openUrl(t.substring(p+1));
      }
      else {
        parameter.setValue(1.0);
      }
    }
  }

  public void newValue(float value) {
  }

  public void callParameterEditor() {
    // The dialog's owner is taken from the root pane's parent, which must be a JFrame, and the
    // dialog is placed 100 pixels right of and 30 above the button.
    CUiObjectParameterDialog dlg = new CUiObjectParameterDialog((JFrame)getRootPane().getParent(),parameter);
    Point p=getLocationOnScreen();
    dlg.setLocation(p.x+100,p.y-30);
    dlg.setVisible(true);
  }

  public void willDeleteObject() {
    // Must be called before the button is removed, so the parameter stops calling back into a
    // discarded object.
    parameter.unregisterListeners();
  }

  public void callUiEditor() {
    CUiObjectEinstellungenDialog dlg = new CUiObjectEinstellungenDialog((JFrame)getRootPane().getParent(),this);
    Point p=getLocationOnScreen();
    dlg.setLocation(p.x+100,p.y-30);
    dlg.setVisible(true);
  }

  public Ci18nString geti18nString() {
    return i18nString;
  }

  public void seti18nString(Ci18nString i18nString) {
    this.i18nString=i18nString;
    setText(i18nString.getString());
  }

  /**
   * Ids follow getUiValueName: 0 confirmation mode, 1 alignment, 2 hide text; other ids are
   * ignored.
   */
  public void setUiValue(int id, int value) {
    switch(id) {
      case 0:
        nachfrage=value;
        break;
      case 1:
        alignment=value;
        switch(alignment) {
          case 0:
            setHorizontalTextPosition(SwingConstants.RIGHT);
            break;
          case 1:
            setHorizontalTextPosition(SwingConstants.LEFT);
            break;
        }
        break;
      case 2:
        hide_text=value;
        // Refreshes the shown caption for the new hide_text; the argument itself is ignored by
        // setText.
        setText(getText());
        break;
    }
  }

  /**
   * The argument is never used: the caption always comes from i18nString, cut at the first '@', or
   * is empty when hide_text is 1.
   */
  public void setText(String text) {
    if(hide_text==1)
      super.setText("");
    else {
      String ltext = i18nString.getString();
      int p=ltext.indexOf("@");
      if(p<0) p=ltext.length();
      super.setText(ltext.substring(0,p));
    }
  }

  /**
   * Returns 0 for an unknown id, the same as for a setting whose value is 0.
   */
  public int getUiValue(int id) {
    switch(id) {
      case 0:
        return nachfrage;
      case 1:
        return alignment;
      case 2:
        return hide_text;
    }
    return 0;
  }

  /**
   * Must match the number of ids handled in getUiValue, setUiValue and getUiValueName.
   */
  public int getUiValueCount() {
    return 3;
  }

  public String getUiValueName(int id) {
    switch(id) {
      case 0:
        return "Nachfrage?";
      case 1:
        return "Alignment";
      case 2:
        return "Hide Text";
    }
    return "";
  }

  public void setUiFont(Font value) {
    this.setFont(value);
  }

  public Font getUiFont() {
    return this.getFont();
  }

  public boolean getOpaque() {
    return this.isOpaque();
  }

  public void setOpaque(boolean opaque) {
    super.setOpaque(opaque);
  }

  public Ci18nString geti18nTooltip() {
    return i18nTooltip;
  }

  /**
   * The new string is shown at once; the TOOLTIP element in getXML and confirmation mode 2 read
   * from the same field.
   */
  public void seti18nTooltip(Ci18nString string) {
    i18nTooltip=string;
    setToolTipText(Ci18nString.createToolTipString(i18nTooltip.getString()));
  }

}
