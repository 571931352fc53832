/*
 * A JSlider used as a placeable UI object: presses and drags on it are passed on to the mouse
 * listeners of the enclosing CUiObjectPanel, so the panel can select and move it in edit mode. In
 * run mode, a finished move reaches the parameter through this_stateChanged, and values coming
 * back from the parameter arrive through newValue. The disable_events flag keeps moves made by the
 * program from being written back. getXML and setXML store and restore the position, range,
 * orientation, colours, tooltip and parameter. The two editor methods open modal dialogs on the
 * parameter or on the settings exposed through the IUiObjectEinstellungen interfaces.
 */
package galrefen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/**
 * A slider ("Schieber") between minimum and maximum; a value set by the user is written through
 * the parameter once the knob is released.
 */
public class CUiObjectSlider extends JSlider implements UiObject, IUiObjectEinstellungenValue, IUiObjectEinstellungenTooltip, IUiObjectEinstellungenOrientation, IUiObjectEinstellungenOpaque {
  private boolean selected = false;
  private boolean edit_mode = false;
  private CUiObjectParameter parameter;
  /**
   * Set while the slider is moved by the program (newValue, loading), so the move is not written
   * back to the parameter.
   */
  private boolean disable_events = false;
  Ci18nString i18nTooltip = new Ci18nString();

  public CUiObjectSlider() {
    // Starts horizontal with the range 0 to 1000 at 0, the same defaults setXML uses when SETTINGS
    // lacks them.
    super(JSlider.HORIZONTAL, 0, 1000, 0);
    setBounds(10, 10, 100, 40);
    // Attach a mouse listener to the Slider
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        Component c = (Component) e.getSource();
        // The cast assumes the slider sits directly in a CUiObjectPanel.
        CUiObjectPanel parent = (CUiObjectPanel) c.getParent();

        // Pass the event on to the main container
        if (parent != null) {
          MouseListener l[] = parent.getMouseListeners();
          // Shifts the event by the slider's own position, turning slider coordinates into panel
          // coordinates before the panel's listeners see it.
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
            e.translatePoint(c.getX(),c.getY());
            for (int i=0;i<l.length;i++)
            {
              l[i].mouseDragged(e);
            }
          }
        }
    });
    addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        this_stateChanged(e);
      }
    });

    // Replaced by a parameter read from XML in setXML.
    parameter = new CUiObjectParameter(this);
  }

  /**
   * Writes the value only for a move by the user: not in edit mode, not while the knob is still
   * dragged, not for a value the program set.
   */
  void this_stateChanged(ChangeEvent e) {
    // While the knob is dragged, getValueIsAdjusting is true; the change sent on release has it
    // false, so only the final value is written.
    if (!edit_mode && !disable_events && !getValueIsAdjusting())
      parameter.setValue(getValue());
  }

  public void paint(Graphics g)
  {
    super.paint(g);
    if (edit_mode) {
      Dimension d = getSize();
      // The frame is blue when selected and gray otherwise, with a filled 30 by 15 block in the
      // bottom right corner.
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
    // Disabled, the knob does not follow the mouse while the object is moved in edit mode.
    setEnabled(!edit_mode);
    this.repaint();
  }
  public IXMLElement getXML()
  {
    IXMLElement XMLUi = new XMLElement("UI_OBJECT");
    XMLUi.setAttribute("Type","Slider");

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
    XMLSettings.setAttribute("Minimum",getMinimum()+"");
    XMLSettings.setAttribute("Maximum",getMaximum()+"");
    XMLUi.addChild(XMLSettings);

    IXMLElement XMLColor = new XMLElement("COLOR");
    // getRGB puts alpha in the top byte; substring(2) drops it, so opaque red 0xFFFF0000 gives
    // "ffff0000", then "#ff0000".
    XMLColor.setAttribute("rgb", "#"+Integer.toHexString(this.getBackground().getRGB()).substring(2));
    XMLColor.setAttribute("f_rgb", "#"+Integer.toHexString(this.getForeground().getRGB()).substring(2));
    XMLColor.setAttribute("Opaque", isOpaque()?"True":"False");
    XMLUi.addChild(XMLColor);

    return XMLUi;
  }

  /**
   * Each section has its own try block, so a missing or unreadable section is skipped and keeps
   * the current values.
   */
  public void setXML(IXMLElement XMLriu)
  {
    // Changing the range can move the knob; nothing is written while loading.
    disable_events = true;

    // Set Position
    try
    {
      IXMLElement XMLPosition = XMLriu.getFirstChildNamed("POSITION");
      this.setBounds(XMLPosition.getAttribute("x",0),
                     XMLPosition.getAttribute("y",0),
                     XMLPosition.getAttribute("Width",100),
                     XMLPosition.getAttribute("Height",40));
    }
    catch (Exception ex)
    {}

    // Set Settings
    try
    {
      IXMLElement XMLSettings = XMLriu.getFirstChildNamed("SETTINGS");
      // The Orientation attribute holds the number written by getXML; JSlider.HORIZONTAL is the
      // default when it is absent.
      this.setOrientation(XMLSettings.getAttribute("Orientation",JSlider.HORIZONTAL));
      this.setMinimum(XMLSettings.getAttribute("Minimum",0));
      this.setMaximum(XMLSettings.getAttribute("Maximum",1000));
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
      this.setOpaque(XMLColor.getAttribute("Opaque","True").equalsIgnoreCase("True"));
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
      // The old parameter's listeners are removed before the replacement, so it stops reacting to
      // register changes.
      parameter.unregisterListeners();
      parameter = new CUiObjectParameter(this,XMLParameter);
    }
    catch (Exception ex)
    {}
    // The flag is cleared before setInitialValue, so events are enabled again when the stored
    // value is shown.
    disable_events = false;
    parameter.setInitialValue();
  }

  /**
   * Shows a value from the parameter, rounded; it is not written back.
   */
  public void newValue(float rvalue) {
    disable_events = true;
    // The float is rounded to an int, for example 12.5 to 13, and JSlider's model keeps the result
    // within minimum and maximum.
    setValue(Math.round(rvalue));
    disable_events = false;
  }
  public void callParameterEditor()
  {
    // Assumes the root pane's parent is a JFrame; the dialog opens 100 pixels right of and 30
    // pixels above the slider on the screen.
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
   * Ids follow getUiValueName, with 0 for minimum and 1 for maximum; other ids are ignored.
   */
  public void setUiValue(int id,int value)
  {
    switch (id)
    {
       case 0: setMinimum(value);
               break;
       case 1: setMaximum(value);
               break;
    }
  }
  public int getUiValue(int id)
  {
    switch (id)
    {
       case 0: return getMinimum();
       case 1: return getMaximum();
    }
    // Any id other than 0 or 1 reads as 0.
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
    setToolTipText(Ci18nString.createToolTipString(i18nTooltip.getString()));
  }
  public boolean getOpaque() {
    return isOpaque();
  }
  /**
   * Overridden to repaint at once, since a change of opacity alone does not redraw the slider
   * here.
   */
  public void setOpaque(boolean opaque) {
    super.setOpaque(opaque);
    repaint();
  }
}
