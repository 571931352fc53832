/*
 * Plots a scrolling line chart of incoming values. newValue rounds each float into a 3000-slot
 * ring buffer and requests a repaint. paint walks that buffer backwards from the newest sample,
 * one pixel per sample leftwards from the right edge, scaling values so 0 lies on the bottom edge
 * and 1000 on the top. getXML and setXML save and restore position, colours and the parameter
 * object, and the editor dialogs open at a fixed offset from the graph on screen.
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

public class CUiObjectGraph
    extends JLabel
    implements
    UiObject
{

  private boolean selected = false;
  private boolean edit_mode = false;
  private String path = "";

  private CUiObjectParameter parameter;

  // ring buffer of the received values, pos is the next write index
  private int[] werte = new int[3000];
  private int pos = 0;

  public CUiObjectGraph()
  {
    super();

    // Opaque with a white background, so super.paint fills the area before each redraw.
    setOpaque(true);
    this.setBounds(10, 10, 100, 100);
    this.setBackground(Color.white);
    this.setDoubleBuffered(true);

    parameter = new CUiObjectParameter(this);

  }

  /**
   *
   * @param g Graphics
   */
  public void paint(Graphics g)
  {
    super.paint(g);

    Dimension d = getSize();

    // The newest sample sits at pos - 1; when pos is 0 that wraps to the last slot.
    int curr = pos-1;
    if (curr < 0)
      curr = werte.length - 1;

    int y = werte[curr];
    int y1 = y;
    // Only as many samples as the width in pixels are drawn; a graph wider than 3000 px wraps and
    // repeats slots, and slots never written stay 0 on the bottom edge.
    for (int i = 0; i < d.width; i++)
    {
      g.setColor(this.getForeground());
      y1 = werte[curr];

      // Draws from x = width - i to width - i - 1; y maps 0..1000 onto height..0, so height 100
      // and value 250 give 100 - 25 = 75, and values outside 0..1000 land outside the component.
      g.drawLine(d.width - i, d.height - y * d.height / 1000,
                 d.width - i - 1, d.height - y1 * d.height / 1000);

      y = y1;
      curr--;
      if (curr < 0)
        curr = werte.length - 1;

    }
    // The mid line marks value 500; the dark gray border is drawn every time and is overdrawn by
    // the selection frame in edit mode.
    g.setColor(Color.lightGray);
    g.drawLine(0, d.height/2, d.width-1, d.height/2);
    g.setColor(Color.darkGray);
    g.drawRect(0,0, d.width-1, d.height-1);



    if (edit_mode)
    {
      if (selected)
      {
        g.setColor(Color.blue);
      }
      else
      {
        g.setColor(Color.gray);
      }

      g.drawRect(0, 0, d.width - 1, d.height - 1);
      g.fillRect(d.width - 30, d.height - 15, 30, 15);
    }

  }

  /**
   *
   * @return boolean
   */
  public boolean isSelected()
  {
    return selected;
  }

  /**
   *
   * @param selected boolean
   */
  public void setSelected(boolean selected)
  {
    this.selected = selected;

    repaint();
  }

  /**
   *
   * @param edit_mode boolean
   */
  public void setEditMode(boolean edit_mode)
  {
    // Only changes the painted frame; the graph has no mouse handlers to detach.
    this.edit_mode = edit_mode;

    repaint();
  }

  /**
   *
   * @return IXMLElement
   */
  public IXMLElement getXML()
  {
    IXMLElement XMLUi = new XMLElement("UI_OBJECT");
    XMLUi.setAttribute("Type", "Graph");

    IXMLElement XMLPosition = new XMLElement("POSITION");
    XMLPosition.setAttribute("x", "" + this.getBounds().x);
    XMLPosition.setAttribute("y", "" + this.getBounds().y);
    XMLPosition.setAttribute("Width", "" + this.getBounds().width);
    XMLPosition.setAttribute("Height", "" + this.getBounds().height);

    IXMLElement XMLColor = new XMLElement("COLOR");
    XMLColor.setAttribute("rgb",
                          "#" +
                          Integer.toHexString(this.getBackground().getRGB()).
                          substring(2));
    XMLColor.setAttribute("f_rgb",
                          "#" +
                          Integer.toHexString(this.getForeground().getRGB()).
                          substring(2));
    XMLUi.addChild(XMLColor);

    XMLUi.addChild(parameter.getXML());

    // Written empty; no IMAGE or FONT element is saved.
    IXMLElement XMLSettings = new XMLElement("SETTINGS");

    XMLUi.addChild(XMLSettings);

    XMLUi.addChild(XMLPosition);

    return XMLUi;
  }

  /**
   *
   * @param xml IXMLElement
   */
  public void setXML(IXMLElement xml)
  {
    try
    {
      IXMLElement XMLPosition = xml.getFirstChildNamed(
          "POSITION");

      setBounds(XMLPosition.getAttribute("x", 0),
                XMLPosition.getAttribute("y", 0),
                XMLPosition.getAttribute("Width", 100),
                XMLPosition.getAttribute("Height", 100));
    }
    catch (Exception e)
    {}

    try
    {
      IXMLElement XMLColor = xml.getFirstChildNamed("COLOR");

      // hasAttribute guards each lookup, since getAttribute without a default gives null for a
      // missing attribute.
      if (XMLColor.hasAttribute("rgb"))
      {
        setBackground(Color.decode(XMLColor.getAttribute("rgb")));
      }

      if (XMLColor.hasAttribute("f_rgb"))
      {
        this.setForeground(Color.decode(XMLColor.getAttribute("f_rgb")));
      }

    }
    catch (Exception e)
    {}

    try
    {
      IXMLElement XMLSettings = xml.getFirstChildNamed("SETTINGS");

    }
    catch (Exception e)
    {}

    try
    {
      IXMLElement XMLParameter = xml.getFirstChildNamed(
          "PARAMETER");

      // Unregisters the old parameter first; unlike the gauge, setInitialValue is not called
      // afterwards.
      parameter.unregisterListeners();
      parameter = new CUiObjectParameter(this,
                                         XMLParameter);

    }
    catch (Exception e)
    {}

  }

  /**
   *
   * @param value float
   */
  public void newValue(float value)
  {
    // Store first, then advance: repaint only queues a paint, so pos has moved past the new sample
    // by the time paint reads pos - 1, and the modulo wraps 2999 back to 0.
    werte[pos] = Math.round(value);
    repaint();
    pos++;

    pos %= werte.length;
    
  }

  public void callParameterEditor()
  {
    CUiObjectParameterDialog dlg = new CUiObjectParameterDialog( (JFrame)
        getRootPane().getParent(),
        parameter);

    Point p = getLocationOnScreen();

    dlg.setLocation(p.x + 100, p.y - 30);

    dlg.show();
  }

  public void willDeleteObject()
  {
    parameter.unregisterListeners();
  }

  /**
   * UI Editor
   */
  public void callUiEditor()
  {
    CUiObjectEinstellungenDialog dlg = new CUiObjectEinstellungenDialog(
        (JFrame)
        getRootPane().getParent(),
        this);

    Point p = getLocationOnScreen();

    dlg.setLocation(p.x + 100, p.y - 30);

    dlg.show();
  }

  /**
   *
   * @return String
   */
  public String getUiImage()
  {
    return path;
  }

  /**
   *
   * @param path String
   */
  public void setUiImage(String path)
  {
    this.path = path;

    // The icon loads from CMainClass.home_path joined with the platform separator; getXML does not
    // save path.
    this.setIcon(new ImageIcon(CMainClass.home_path + File.separator + path));

    repaint();
  }

}
