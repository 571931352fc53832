/*
 * Draws a numeric value as a filled bar, vertical or horizontal, between a configurable minimum
 * and maximum. A CUiObjectParameter created for this bar supplies values through newValue, which
 * stores the rounded value and repaints. Mouse presses and drags on the bar are forwarded to the
 * parent panel's listeners in panel coordinates. getXML and setXML save and restore the position,
 * settings, tooltip, colours and parameter binding as a UI_OBJECT element. The minimum and maximum
 * are also exposed to the settings dialog as two numbered values.
 */
package galrefen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingConstants;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public class CUiObjectBar extends JButton implements UiObject, IUiObjectEinstellungenValue, IUiObjectEinstellungenTooltip, IUiObjectEinstellungenOrientation {
  private boolean selected = false;
  private boolean edit_mode = false;
  private CUiObjectParameter parameter;
  private int value = 0;
  private int minimum = 0;
  private int maximum = 1000;
  Ci18nString i18nTooltip = new Ci18nString();
  /**
   * Holds a SwingConstants value; paint handles HORIZONTAL specially and draws every other value
   * as vertical.
   */
  int orientation = SwingConstants.VERTICAL;

  public CUiObjectBar() {
    super();
    setOpaque(true);
    setBounds(10, 10, 100, 10);
    setBackground(Color.white);
    // Attach a mouse listener to the Bar
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        // Get the parent
        Component c = (Component) e.getSource();
        CUiObjectPanel parent = (CUiObjectPanel) c.getParent();

        // Pass the event on to the main container
        if (parent != null) {
          MouseListener l[] = parent.getMouseListeners();
          // Shifts the event into parent coordinates once, for all parent listeners.
          e.translatePoint(c.getX(), c.getY());
          for (int i = 0; i < l.length; i++) {
            l[i].mousePressed(e);
          }
        }
      }
    });
    addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseDragged(MouseEvent e)
        {
          Component c = (Component) e.getSource();
          CUiObjectPanel parent = (CUiObjectPanel) c.getParent();

          // Pass the event on to the main container
          if (parent!=null)
          {
            MouseMotionListener l[] = parent.getMouseMotionListeners();
            // Same coordinate shift as for presses, so the parent listeners see drag positions in
            // the panel's space.
            e.translatePoint(c.getX(),c.getY());
            for (int i=0;i<l.length;i++)
            {
              l[i].mouseDragged(e);
            }
          }
        }
    });

    // Created with a reference to this bar; setXML replaces it with one built from the saved
    // PARAMETER element.
    parameter = new CUiObjectParameter(this);
  }
  /**
   * Maps a value to a pixel offset measured from the top; the expression reduces to
   * (maximum-x)*height/(maximum-minimum). With minimum 0, maximum 1000 and height 100, a value of
   * 250 gives 75, so the bar's top edge sits 75 pixels down. With minimum -500 and maximum 500,
   * zero maps to 50.
   */
  public int scale(int x,int height)
  {
    return ((maximum-minimum-(x-minimum))*height)/(maximum-minimum);
  }
  public void paint(Graphics g)
  {
    Rectangle r = getBounds();
    g.setColor(getBackground());
    g.fillRect(0, 0, r.width, r.height);
    if (orientation==SwingConstants.HORIZONTAL)
    {
      // Subtracting from the width turns the top-based offset into a left-based one. With range 0
      // to 1000, width 200 and value 250, scale gives 150, so valw is 50 and zerow is 0, filling
      // 50 pixels from the left edge.
      int valw = r.width-scale(value,r.width);
      int zerow = r.width-scale(0,r.width);
      // Positive values fill from the zero line in the foreground colour. Zero and negative values
      // fill from the value back to the zero line in the inverted foreground colour, which for
      // zero is an empty rectangle.
      if (value>0)
      {
        g.setColor(getForeground());
        g.fillRect(zerow, 0, valw-zerow, r.height);
      }
      else
      {
        g.setColor(new Color(255-getForeground().getRed(),255-getForeground().getGreen(),255-getForeground().getBlue()));
        g.fillRect(valw, 0, zerow-valw, r.height);
      }
      g.setColor(Color.darkGray);
      g.drawRect(0, 0, r.width-1, r.height-1);
      // The zero line is drawn only when the range reaches below zero; otherwise zero lies on the
      // bar's edge or outside it.
      if (minimum<0)
        g.drawLine(zerow,0,zerow,r.height-1);
    }
    else
    {
      int valh = scale(value,r.height);
      int zeroh = scale(0,r.height);
      if (value>0)
      {
        g.setColor(getForeground());
        g.fillRect(0,valh,r.width,zeroh-valh);
      }
      else
      {
        g.setColor(new Color(255-getForeground().getRed(),255-getForeground().getGreen(),255-getForeground().getBlue()));
        g.fillRect(0,zeroh,r.width,valh-zeroh);
      }
      g.setColor(Color.darkGray);
      g.drawRect(0,0,r.width-1,r.height-1);
      if (minimum<0)
        g.drawLine(0,zeroh,r.width-1,zeroh);
    }
    // In edit mode, a frame and a solid 30 by 15 block in the lower right corner are drawn over
    // the bar, blue when selected and gray otherwise.
    if (edit_mode) {
      Dimension d = getSize();
      if (selected) {
        g.setColor(Color.blue);
      } else {
        g.setColor(Color.gray);
      }
      g.drawRect(0, 0, d.width-1, d.height-1);
      g.fillRect(d.width - 30, d.height - 15, 30, 15);
    }
  }
  public boolean isSelected() {
    return selected;
  }
  public void setSelected(boolean selected) {
    this.selected = selected;
    this.repaint();
  }

  public void setEditMode(boolean edit_mode)
  {
    this.edit_mode = edit_mode;
    this.repaint();
  }
  public void setImage(String path)
  {

  }
  public IXMLElement getXML()
  {
    IXMLElement XMLUi = new XMLElement("UI_OBJECT");
    XMLUi.setAttribute("Type","Bar");

    IXMLElement XMLPosition = new XMLElement("POSITION");
    XMLPosition.setAttribute("x",getBounds().x+"");
    XMLPosition.setAttribute("y",getBounds().y+"");
    XMLPosition.setAttribute("Width",getBounds().width+"");
    XMLPosition.setAttribute("Height",getBounds().height+"");

    XMLUi.addChild(parameter.getXML());
    XMLUi.addChild(XMLPosition);

    IXMLElement XMLTooltip = new XMLElement("TOOLTIP");
    XMLTooltip.setAttribute("Value",i18nTooltip.getDefaultString());
    i18nTooltip.adaptXML(XMLTooltip);
    XMLUi.addChild(XMLTooltip);

    IXMLElement XMLSettings = new XMLElement("SETTINGS");
    XMLSettings.setAttribute("Orientation",getOrientation()+"");
    XMLSettings.setAttribute("Minimum",minimum+"");
    XMLSettings.setAttribute("Maximum",maximum+"");
    XMLUi.addChild(XMLSettings);

    IXMLElement XMLColor = new XMLElement("COLOR");
    // getRGB puts alpha in the top byte, so an opaque colour gives eight hex digits starting with
    // ff. substring(2) keeps only the red, green and blue digits, which Color.decode in setXML
    // accepts.
    XMLColor.setAttribute("rgb", "#"+Integer.toHexString(this.getBackground().getRGB()).substring(2));
    XMLColor.setAttribute("f_rgb", "#"+Integer.toHexString(this.getForeground().getRGB()).substring(2));
    XMLUi.addChild(XMLColor);

    return XMLUi;
  }

  /**
   * Each section sits in its own try block, so a missing child element or a bad attribute only
   * leaves that section's current values in place instead of aborting the rest.
   */
  public void setXML(IXMLElement XMLriu)
  {
    // Set Position
    try
    {
      IXMLElement XMLPosition = XMLriu.getFirstChildNamed("POSITION");
      this.setBounds(XMLPosition.getAttribute("x",0),
                     XMLPosition.getAttribute("y",0),
                     XMLPosition.getAttribute("Width",100),
                     XMLPosition.getAttribute("Height",100));
    }
    catch (Exception ex)
    {}

    // Set Settings
    try
    {
      IXMLElement XMLSettings = XMLriu.getFirstChildNamed("SETTINGS");
      this.setOrientation(XMLSettings.getAttribute("Orientation",SwingConstants.VERTICAL));
      this.minimum = XMLSettings.getAttribute("Minimum",0);
      this.maximum = XMLSettings.getAttribute("Maximum",1000);
    }
    catch (Exception ex)
    {}

    // Set Color
    try
    {
      IXMLElement XMLColor = XMLriu.getFirstChildNamed("COLOR");
      if (XMLColor.hasAttribute("rgb"))
        this.setBackground(Color.decode(XMLColor.getAttribute("rgb","#000000")));
      if (XMLColor.hasAttribute("f_rgb"))
        this.setForeground(Color.decode(XMLColor.getAttribute("f_rgb","#000000")));
    }
    catch (Exception ex)
    {}

    // Set Tooltip
    try
    {
      IXMLElement XMLTooltip = XMLriu.getFirstChildNamed("TOOLTIP");
      i18nTooltip = new Ci18nString(XMLTooltip,XMLTooltip.getAttribute("Value","Label"));
      this.setToolTipText(Ci18nString.createToolTipString(i18nTooltip.getString()));
    }
    catch (Exception ex)
    {}

    // Set Parameters
    try
    {
      IXMLElement XMLParameter = XMLriu.getFirstChildNamed("PARAMETER");
      // The old parameter's listeners are unregistered before it is replaced. setInitialValue
      // below runs on whichever parameter object is held once this block ends.
      parameter.unregisterListeners();
      parameter = new CUiObjectParameter(this,XMLParameter);
    }
    catch (Exception ex)
    {}
    parameter.setInitialValue();
  }

  public void newValue(float rvalue) {
    // Math.round rounds halves upward, so 2.5 becomes 3 and -2.5 becomes -2.
    value = Math.round(rvalue);
    this.repaint();
  }
  public void callParameterEditor()
  {
    // Casts the root pane's parent to JFrame. The dialog appears 100 pixels right of and 30 pixels
    // above the bar's screen position, which requires the bar to be showing.
    CUiObjectParameterDialog dlg = new CUiObjectParameterDialog(((JFrame)getRootPane().getParent()),parameter);
    Point p = getLocationOnScreen();
    dlg.setLocation(p.x+100,p.y-30);
    dlg.setVisible(true);

  }
  public void willDeleteObject()
  {
    parameter.unregisterListeners();
  }

  public void callUiEditor()
  {
    CUiObjectEinstellungenDialog dlg = new CUiObjectEinstellungenDialog(((JFrame)getRootPane().getParent()),this);
    Point p = getLocationOnScreen();
    dlg.setLocation(p.x+100,p.y-30);
    dlg.setVisible(true);
  }
  /**
   * Id 0 is the minimum and id 1 the maximum, matching the count of two. Other ids are ignored
   * here, and the getters return 0 and an empty name for them.
   */
  public void setUiValue(int id,int value)
  {
    switch (id)
    {
       case 0: minimum = value;
               break;
       case 1: maximum = value;
               break;
    }
  }
  public int getUiValue(int id)
  {
    switch (id)
    {
       case 0: return minimum;
       case 1: return maximum;
    }
    return 0;
  }
  public int getUiValueCount()
  {
    return 2;
  }
  public String getUiValueName(int id)
  {
    switch (id)
    {
       case 0: return l.s("Minimum");
       case 1: return l.s("Maximum");
    }
    return "";
  }
  public Ci18nString geti18nTooltip()
  {
    return i18nTooltip;
  }
  public void seti18nTooltip(Ci18nString string)
  {
    i18nTooltip = string;
    // The displayed tooltip is rebuilt from the new string right away, the same way setXML does
    // when loading.
    setToolTipText(Ci18nString.createToolTipString(i18nTooltip.getString()));
  }
  public void setOrientation(int orientation) {
    this.orientation = orientation;
  }
  public int getOrientation() {
    return orientation;
  }
}
