/*
 * A Swing label shows one image from a list, chosen by the value of its bound parameter. When
 * clicked outside edit mode, it writes 1 to that parameter, after an OK/Cancel confirmation if
 * that setting is on. Items are XML elements: newValue matches their Value attribute against the
 * rounded parameter value, and their Name attribute is a file path under CMainClass.home_path.
 * getXML and setXML save and restore position, colour, settings, tooltip, items and the parameter,
 * and setXML ends by asking the parameter for its initial value. In edit mode, presses and drags
 * are handed to the parent panel's listeners.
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
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

//-------------------------------------------------------------------------------------
public class CUiObjectSwitchImage extends JLabel implements UiObject,
                                                                   IUiObjectEinstellungenItems,
                                                                   IUiObjectEinstellungenBorderMode,
                                                                   IUiObjectEinstellungenOpaque,
                                                                   IUiObjectEinstellungenValue,
                                                                   IUiObjectEinstellungenTooltip {
  /**
   * Selection and edit mode only change the frame that paint draws; both setters repaint.
   */
  private boolean selected = false;
  private boolean edit_mode = false;
  /**
   * Created in jbInit and replaced by setXML; value changes reach this label through newValue.
   */
  private CUiObjectParameter parameter;
  /**
   * Stored as given to setBorderMode and written to SETTINGS Border; 0, 1 and 2 each pick a
   * border.
   */
  private int border_mode = 0;
  /**
   * Each element is an XML element read for its Value and Name attributes; getXML adds these
   * element objects under ITEMS as they are.
   */
  private Vector items = new Vector();
  /**
   * When true, do_action asks for confirmation before writing; the settings dialog sees it as UI
   * value 0, and it is saved as SETTINGS Nachfrage.
   */
  boolean nachfrage = false;
  /**
   * Its default string is saved as the TOOLTIP Value and adaptXML adds its other texts; the
   * component tooltip is rebuilt from getString on load or replacement.
   */
  Ci18nString i18nTooltip = new Ci18nString();


	//-------------------------------------------------------------------------------------
  public CUiObjectSwitchImage() {
		try  {
			jbInit();
		}
		catch(Exception e)  {
			e.printStackTrace();
		}
  }

  //--------------------------------------------------------------------------------
  public void paint (Graphics g) {
    // The edit frame is drawn after the label's own painting so it lies on top of the icon;
    // outside edit mode nothing is added.
    super.paint(g);
    if (edit_mode) {
      Dimension d = getSize();
      if (selected)
        g.setColor(Color.blue);
      else
        g.setColor(Color.gray);
      g.drawRect(0, 0, d.width - 1, d.height - 1);
      // Filled 30 by 15 tab in the lower right corner, blue when selected and gray otherwise.
      g.fillRect(d.width - 30, d.height - 15, 30, 15);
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
    XMLUi.setAttribute("Type", "SwitchImage");

    IXMLElement XMLPosition = new XMLElement("POSITION");
    XMLPosition.setAttribute("x", "" + getBounds().x);
    XMLPosition.setAttribute("y", "" + getBounds().y);
    XMLPosition.setAttribute("Width", "" + getBounds().width);
    XMLPosition.setAttribute("Height", "" + getBounds().height);
    XMLUi.addChild(XMLPosition);

    IXMLElement XMLColor = new XMLElement("COLOR");
    // getRGB returns ARGB, so an opaque colour gives eight hex digits and substring(2) drops the
    // alpha pair: Color.white gives ffffffff and is saved as #ffffff, which Color.decode reads
    // back in setXML.
    XMLColor.setAttribute("rgb", "#" + Integer.toHexString(getBackground().getRGB()).substring(2));
    XMLColor.setAttribute("Opaque", isOpaque()?"True":"False");
    XMLUi.addChild(XMLColor);

    IXMLElement XMLSettings = new XMLElement("SETTINGS");
    XMLSettings.setAttribute("Border", "" + border_mode);
    XMLSettings.setAttribute("Nachfrage", "" + nachfrage);
    XMLUi.addChild(XMLSettings);

    IXMLElement XMLTooltip = new XMLElement("TOOLTIP");
    XMLTooltip.setAttribute("Value", i18nTooltip.getDefaultString());
    i18nTooltip.adaptXML(XMLTooltip);
    XMLUi.addChild(XMLTooltip);

    IXMLElement XMLItems = new XMLElement("ITEMS");
    for (int i = 0; i < items.size(); i++)
      XMLItems.addChild((IXMLElement) items.get(i));
    XMLUi.addChild(XMLItems);

    // Child components that are UiObjects contribute their own XML; any other child fails the cast
    // and the empty catch skips it.
    Component s[] = getComponents();
    for (int i = 0; i < s.length; i++)
      try {
        XMLUi.addChild( ((UiObject) s[i]).getXML());
      }
      catch (Exception e) {
      }
    XMLUi.addChild(parameter.getXML());
    return XMLUi;
  }

  //--------------------------------------------------------------------------------
  public void setImage(String path) {
  }

  //--------------------------------------------------------------------------------
  public void setXML(IXMLElement xml) {
    // Each section is read in its own try, so a missing or malformed section keeps the current
    // value of that setting and loading goes on with the next section.
    try {
      IXMLElement XMLPosition = xml.getFirstChildNamed("POSITION");
      // Missing attributes fall back to 0, 0, 100, 100.
      setBounds(XMLPosition.getAttribute("x", 0),
                XMLPosition.getAttribute("y", 0),
                XMLPosition.getAttribute("Width", 100),
                XMLPosition.getAttribute("Height", 100));
    }
    catch (Exception e) {}

    try {
      IXMLElement XMLColor = xml.getFirstChildNamed("COLOR");
      setBackground(Color.decode(XMLColor.getAttribute("rgb", "#000000")));
      // Opacity defaults to true when the attribute is absent.
      setOpaque(XMLColor.getAttribute("Opaque", "True").equalsIgnoreCase("True"));
    }
    catch (Exception e) {
    }

    try {
      // The list is emptied first, so a document without ITEMS leaves no images; each child of
      // ITEMS becomes one item, in document order.
      items = new Vector();
      IXMLElement XMLItems = xml.getFirstChildNamed("ITEMS");
      if (XMLItems!=null)
        for (int i = 0; i < XMLItems.getChildrenCount(); i++)
          items.add(XMLItems.getChildAtIndex(i));

    }
    catch (NumberFormatException e) {
    }

    try {
      IXMLElement XMLParameter = xml.getFirstChildNamed("PARAMETER");
      // The old parameter's listeners must be removed before it is replaced, or it would keep
      // reacting to value changes. If PARAMETER is missing, the constructor throws before
      // unregistering, which leaves the old parameter in place with its listeners.
      CUiObjectParameter p = new CUiObjectParameter(this, XMLParameter);
      parameter.unregisterListeners();
      parameter = p;
      parameter.get_own_changes = true;
    }
    catch (Exception e) {}

    try {
      IXMLElement XMLTooltip = xml.getFirstChildNamed("TOOLTIP");
      i18nTooltip = new Ci18nString(XMLTooltip, XMLTooltip.getAttribute("Value", "Label"));
      setToolTipText(Ci18nString.createToolTipString(i18nTooltip.getString()));
     }
    catch (Exception e) {}

    try {
      IXMLElement XMLSettings = xml.getFirstChildNamed("SETTINGS");
      setBorderMode(XMLSettings.getAttribute("Border", 0));
      // Any value other than true, ignoring case, turns the confirmation off.
      if (XMLSettings.getAttribute("Nachfrage","false").equalsIgnoreCase("true"))
        nachfrage = true;
      else
        nachfrage = false;
    }
    catch (Exception e) {}

    // Runs outside the try blocks on whichever parameter is current after loading, so newValue can
    // pick the matching image straight away.
    parameter.setInitialValue();
  }

  //--------------------------------------------------------------------------------
  public void do_action() {
    // With confirmation off the write goes ahead; with it on, only the OK button writes, while
    // Cancel or closing the dialog leaves the parameter alone.
    boolean do_it = true;
    if (nachfrage)
      do_it = (JOptionPane.showConfirmDialog(this, l.s("Change"), l.s("Warning"), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION);

    if (do_it)
      parameter.setValue(1);
    repaint();
  }

  //--------------------------------------------------------------------------------
	private void jbInit() throws Exception  {
    addMouseListener(new java.awt.event.MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        // Outside edit mode a press triggers the action; in edit mode it goes to the parent
        // panel's listeners instead.
        if (edit_mode == false)
          do_action();
        else {
          // The event point is shifted by this label's position so the parent's listeners get
          // panel coordinates: a press at 5,5 on a label placed at 40,60 reaches them as 45,65.
          Component c = (Component)e.getSource();
          CUiObjectPanel parent = ((CUiObjectPanel)c.getParent());
          if (parent!=null) {
            MouseListener l[] = parent.getMouseListeners();
            // translatePoint changes the same event, so it runs once for all parent listeners.
            e.translatePoint(c.getX(), c.getY());
            for (int i=0; i<l.length; i++) {
              l[i].mousePressed(e);
            }
          }
        }
      }
    });
    addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
      // Drags are forwarded in both modes, with the same coordinate shift as presses.
      public void mouseDragged(MouseEvent e) {
        Component c = (Component)e.getSource();
        CUiObjectPanel parent = ((CUiObjectPanel)c.getParent());
        if (parent!=null) {
          MouseMotionListener l[] = parent.getMouseMotionListeners();
          e.translatePoint(c.getX(), c.getY());
          for (int i=0; i<l.length; i++) {
            l[i].mouseDragged(e);
          }
        }
      }
    });

		setEnabled(true);
    // get_own_changes is set here and again after each replacement in setXML, so each parameter
    // this label holds has the flag.
    parameter = new CUiObjectParameter(this, 99);
    parameter.get_own_changes = true;
	}

  //--------------------------------------------------------------------------------
	public void newValue(float value) {
    // Every item whose Value equals the rounded value sets the icon, so among duplicates the last
    // match wins; 2.4 rounds to 2 and picks the item with Value 2, and no match keeps the current
    // icon.
    for (int i=0; i<items.size(); i++) {
      if (Math.round(value) == ((IXMLElement)items.get(i)).getAttribute("Value",0)) {
        String path = ((IXMLElement)items.get(i)).getAttribute("Name", "");
        // Name is a path relative to CMainClass.home_path.
        setIcon(new ImageIcon(CMainClass.home_path+File.separator+path));
        repaint();
      }
    }
	}

  //--------------------------------------------------------------------------------
  public void callParameterEditor() {
    // The root pane's parent is cast to JFrame as dialog owner; the dialog opens 100 pixels right
    // of and 30 above this label on screen.
    CUiObjectParameterDialog dlg = new CUiObjectParameterDialog((JFrame)getRootPane().getParent(), parameter);
    Point p = getLocationOnScreen();
    dlg.setLocation(p.x + 100, p.y - 30);
    dlg.setVisible(true);
  }

  //--------------------------------------------------------------------------------
  public void willDeleteObject() {
    // Removes the parameter's listeners so a deleted label no longer receives value changes.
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
  public void setUiItems(int id, Vector items) {
    // The id is ignored because there is a single list, as getUiItemsCount reports; the given
    // Vector itself is kept.
    this.items = items;
  }

  //--------------------------------------------------------------------------------
  public Vector getUiItems(int id) {
    return items;
  }

  public int getUiItemsCount() {
    return 1;
  }
  
  public String getUiItemsName(int id) {
    return l.s("List of Values");
  }

  //--------------------------------------------------------------------------------
  public void setBorderMode(int border) {
    // The mode is stored even when it is not 0, 1 or 2, in which case the current border stays as
    // it is.
    border_mode = border;
    switch (border) {
      case 0: setBorder(null);                        break;
      case 1: setBorder(BorderFactory.createLineBorder(Color.darkGray)); break;
      case 2: setBorder(BorderFactory.createLoweredBevelBorder());       break;
    }
  }
  
  //--------------------------------------------------------------------------------
  public int getBorderMode() {
    return border_mode;
  }

  //--------------------------------------------------------------------------------
  public boolean getOpaque() {
    return isOpaque();
  }
  
  //--------------------------------------------------------------------------------
  public void setOpaque(boolean opaque) {
    super.setOpaque(opaque);
  }

  public void setUiValue(int id, int value) {
    // Any nonzero value turns the confirmation on; getUiValue reports it back as 0 or 1.
    if (value == 0)
      nachfrage = false;
    else
      nachfrage = true;
  }

  
  public int getUiValue(int id) {
    if (nachfrage)
      return 1;
    else
      return 0;
  }

  public int getUiValueCount() {
    return 1;
  }
  
  public String getUiValueName(int id) {
    return "Nachfrage?";
  }
  //---------------------------------------------------------------------------------------
  public Ci18nString geti18nTooltip() {
    return i18nTooltip;
  }
  //---------------------------------------------------------------------------------------
  public void seti18nTooltip(Ci18nString string) {
    i18nTooltip = string;
    // The tooltip text is rebuilt from the new string at once, as setXML does on load.
    setToolTipText(Ci18nString.createToolTipString(i18nTooltip.getString()));
  }
  
}
