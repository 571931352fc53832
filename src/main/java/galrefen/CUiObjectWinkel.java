/*
 * A Swing label draws a pointer on a white square whose direction follows the value of its bound
 * parameter, read in tenths of a degree. The parameter calls newValue, which rounds the value into
 * wert and repaints; paint turns wert into an angle and draws a red line through the centre with a
 * dot at one end. getXML and setXML save and restore position, background and foreground colours
 * and the parameter, and the edit dialogs open beside the label.
 */
package galrefen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

//-------------------------------------------------------------------------------------
public class CUiObjectWinkel extends JLabel implements UiObject {
  private boolean selected = false;
  private boolean edit_mode = false;
  private String path = "";
  /**
   * Created in the constructor and replaced by setXML after its listeners are removed;
   * willDeleteObject removes them as well.
   */
  private CUiObjectParameter parameter;
  /**
   * Last parameter value rounded to an integer; paint treats it as tenths of a degree.
   */
  private int wert = 0;

	//-------------------------------------------------------------------------------------
  public CUiObjectWinkel() {
    setOpaque(true);
    setBounds(10,10,100,100);
    setBackground(Color.white);
    setDoubleBuffered(true);
    parameter = new CUiObjectParameter(this);
  }

  //--------------------------------------------------------------------------------
  public void paint (Graphics g) {
    super.paint(g);
    Dimension d = getSize();
    g.setColor(Color.white);
    g.fillRect(0, 0, d.width, d.height);
    g.setColor(Color.lightGray);
    g.drawLine(0, d.height/2, d.width-1, d.height/2);
    g.drawLine(d.width/2, 0, d.width/2, d.height-1);
    g.setColor(Color.red);
    // wert in tenths of a degree plus a quarter turn: wert 0 gives pi/2, so the line runs straight
    // up and down with the dot at the top end; wert 900 gives pi, and the dot sits on the right
    // end of a horizontal line.
    double al = wert * Math.PI / 1800.0 + Math.PI / 2.0;
    // Half the pointer's length is a third of the width, so the line spans two thirds of it.
    int dist = d.width*1/3;
    g.drawLine((int)(d.width/2-(dist)*Math.cos(al)), (int)(d.height/2-(dist)*Math.sin(al)), (int)(d.width/2+(dist)*Math.cos(al)), (int)(d.height/2+(dist)*Math.sin(al)));
    g.fillArc((int)(d.width/2-(dist)*Math.cos(al))-5, (int)(d.height/2-(dist)*Math.sin(al))-5, 10, 10, 0, 360);
    g.setColor(Color.darkGray);
    g.drawRect(0, 0, d.width-1, d.height-1);


    // The edit frame and the 30 by 15 tab are painted last, over the dark gray outline.
    if (edit_mode) {
      if (selected)
        g.setColor(Color.blue);
      else
        g.setColor(Color.gray);
      g.drawRect(0, 0, d.width-1, d.height-1);
      g.fillRect(d.width-30, d.height-15, 30, 15);
    }
    
  }

  //--------------------------------------------------------------------------------
  public boolean isSelected() {
    return selected;
  }

  //--------------------------------------------------------------------------------
  public void setSelected(boolean selected) {
    this.selected = selected;
    repaint();
  }

  //--------------------------------------------------------------------------------
  public void setEditMode(boolean edit_mode) {
    this.edit_mode = edit_mode;
    repaint();
  }

  //--------------------------------------------------------------------------------
  public IXMLElement getXML() {
    IXMLElement XMLUi = new XMLElement("UI_OBJECT");
    XMLUi.setAttribute("Type", "Winkel");

    IXMLElement XMLPosition = new XMLElement("POSITION");
    XMLPosition.setAttribute("x", "" + getBounds().x);
    XMLPosition.setAttribute("y", "" + getBounds().y);
    XMLPosition.setAttribute("Width", "" + getBounds().width);
    XMLPosition.setAttribute("Height", "" + getBounds().height);

    IXMLElement XMLColor = new XMLElement("COLOR");
    XMLColor.setAttribute("rgb", "#" + Integer.toHexString(getBackground().getRGB()).substring(2));
    // The foreground is stored like rgb: getRGB is ARGB and substring(2) drops the alpha digits of
    // an opaque colour.
    XMLColor.setAttribute("f_rgb", "#" + Integer.toHexString(getForeground().getRGB()).substring(2));
    XMLUi.addChild(XMLColor);

    IXMLElement XMLParameter = parameter.getXML();
    XMLUi.addChild(XMLParameter);

    IXMLElement XMLSettings = new XMLElement("SETTINGS");
    XMLUi.addChild(XMLSettings);

    // POSITION is added after the other children; loading finds each child by name.
    XMLUi.addChild(XMLPosition);
    return XMLUi;
  }

  //--------------------------------------------------------------------------------
  public void setXML(IXMLElement xml) {
    try {
      IXMLElement XMLPosition = xml.getFirstChildNamed("POSITION");
      setBounds(XMLPosition.getAttribute("x", 0),
                XMLPosition.getAttribute("y", 0),
                XMLPosition.getAttribute("Width", 100),
                XMLPosition.getAttribute("Height", 100));
    }
    catch (Exception e) {}

    try {
      IXMLElement XMLColor = xml.getFirstChildNamed("COLOR");
      // Each colour is set only when its attribute is present, so a missing one keeps the current
      // colour.
      if (XMLColor.hasAttribute("rgb"))
        setBackground(Color.decode(XMLColor.getAttribute("rgb", "#000000")));
      if (XMLColor.hasAttribute("f_rgb"))
        setForeground(Color.decode(XMLColor.getAttribute("f_rgb", "#000000")));
    }
    catch (Exception e) {}

    try {
      IXMLElement XMLParameter = xml.getFirstChildNamed("PARAMETER");
      // The old parameter's listeners are removed before the new one is built from PARAMETER, so
      // it no longer reacts to value changes.
      parameter.unregisterListeners();
      parameter = new CUiObjectParameter(this, XMLParameter);
    }
    catch (Exception e) {}
  }

  //--------------------------------------------------------------------------------
  public void newValue(float value) {
    // Fractional values round to the nearest tenth of a degree: 452.6 becomes 453.
    wert = Math.round(value);
    repaint();
  }

  //--------------------------------------------------------------------------------
  public void callParameterEditor() {
    CUiObjectParameterDialog dlg = new CUiObjectParameterDialog((JFrame)getRootPane().getParent(), parameter);
    Point p = getLocationOnScreen();
    dlg.setLocation(p.x + 100, p.y - 30);
    dlg.setVisible(true);
  }

  //--------------------------------------------------------------------------------
  public void willDeleteObject() {
    parameter.unregisterListeners();
  }

  //--------------------------------------------------------------------------------
  public void callUiEditor() {
    CUiObjectEinstellungenDialog dlg = new CUiObjectEinstellungenDialog((JFrame)getRootPane().getParent(), this);
     Point p = getLocationOnScreen();
     dlg.setLocation(p.x + 100, p.y - 30);
     dlg.setVisible(true);
  }
  
  //--------------------------------------------------------------------------------
  public String getUiImage() {
    return path;
  }
  
  //--------------------------------------------------------------------------------
  public void setUiImage(String path) {
    this.path = path;
    // The path is relative to CMainClass.home_path and is kept for getUiImage.
    setIcon(new ImageIcon(CMainClass.home_path + File.separator + path));
    repaint();
  }
  
}
