/*
 * Draws a needle gauge as a Swing label. newValue rounds an incoming float, and paint turns it
 * into an angle between two configurable limits, rotates a five-point arrow outline around a pivot
 * with tr, and covers the needle's base with a gray hub disc. Outside edit mode, a mouse press or
 * drag sets a separate cursor angle, clamped to the same limits and drawn as a thin line from the
 * pivot. setEditMode detaches those mouse handlers and adds a selection frame. getXML and setXML
 * save and restore position, colours, image, range, needle geometry, font, text and the parameter
 * object, and setUiValue and getUiValue expose the eleven numeric settings by index 0 to 10.
 */
package galrefen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public class CUiObjectGauge
    extends JLabel
    implements
    UiObject,
    IUiObjectEinstellungenBorderMode,
    IUiObjectEinstellungenImage,
    IUiObjectEinstellungenText,
    IUiObjectEinstellungenFont,
    IUiObjectEinstellungenValue
{

  /**
   * Only changes the colour of the frame painted in edit mode: blue when true, gray when false.
   */
  private boolean selected = false;
  /**
   * Set by setEditMode; while true, paint adds the frame and corner block and the mouse handlers
   * are detached.
   */
  private boolean edit_mode = false;
  /**
   * Image path relative to CMainClass.home_path; getXML writes an IMAGE element only when this is
   * non-empty.
   */
  private String path = "";
  private CUiObjectParameter parameter;
  /**
   * 0 means no border, 1 a dark gray line and 2 a lowered bevel, as applied by setBorderMode;
   * saved as the SETTINGS Border attribute.
   */
  private int border_mode = 0;
  Ci18nString i18nString = new Ci18nString();
  MouseAdapter mouseAdapter;
  MouseMotionListener mouseMotionListener;
  /**
   * Last value from newValue; nothing clamps it, so a value outside min_value..max_value swings
   * the needle past the angle limits.
   */
  int value = 0;
  int min_value = 0;
  int max_value = 100;

  /**
   * Pivot of the needle in component pixels.
   */
  int zeiger_x0 = 165;
  int zeiger_y0 = 165;
  /**
   * Angles in degrees, counter-clockwise from the positive x axis with y pointing up; left is
   * drawn for min_value, right for max_value, and the mouse cursor is clamped between them.
   */
  int zeiger_alfa_left = 225;
  int zeiger_alfa_right = -43;
  /**
   * Distance from the pivot to the needle tip.
   */
  int zeiger_len = 100;

  /**
   * zeiger_arrow is how far back from the tip the needle starts to taper, zeiger_width the full
   * width of its straight part, zeiger_backlen how far the tail reaches behind the pivot, and
   * zeiger_hub the radius of the gray pivot disc.
   */
  int zeiger_arrow = 80;
  int zeiger_width = 8;
  int zeiger_backlen = 30;
  int zeiger_hub = 10;
  /**
   * Angle in degrees set by the mouse handlers and drawn as a thin line from the pivot; it is
   * independent of value.
   */
  int cursor = 0;

  public CUiObjectGauge()
  {
    super();

    setOpaque(false);
    this.setBounds(10, 10, 100, 100);
    this.setBackground(Color.white);

    // The parameter object gets this gauge as its target; setXML may replace it later.
    parameter = new CUiObjectParameter(this);

    mouseAdapter = new MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        panel_mousePressed(e);
      }
    };

    mouseMotionListener = new MouseMotionListener()
    {
      public void mouseDragged(MouseEvent e)
      {
        panel_mouseDragged(e);
      }

      public void mouseMoved(MouseEvent e)
      {}
    };

    // Attaches the mouse handlers, so a new gauge starts outside edit mode with a movable cursor.
    stop_edit();

  }

  // rotates the point (x, y) by alfa degrees and moves it to the pointer pivot
  Point tr(int alfa, int x, int y)
  {
    Point result = new Point();
    // With alfa 90, x 100, y 0 and the default pivot this gives (165 + 0, 165 - 100) = (165, 65),
    // the tip straight above the pivot, because screen y grows downward.
    result.x = (int) (zeiger_x0 + x * Math.cos(alfa * Math.PI / 180.0) +
                      y * Math.sin(alfa * Math.PI / 180.0));

    result.y = (int) (zeiger_y0 - x * Math.sin(alfa * Math.PI / 180.0) +
                      y * Math.cos(alfa * Math.PI / 180.0));

    return result;
  }

  /**
   *
   * @param g Graphics
   */
  public void paint(Graphics g)
  {
    super.paint(g);

    // Maps value min_value..max_value linearly from zeiger_alfa_left down to zeiger_alfa_right;
    // with the defaults 0..100, 225 and -43, value 0 gives 225 degrees, 50 gives 91 and 100 gives
    // -43.
    int alfa = zeiger_alfa_left - ((value - min_value) * (zeiger_alfa_left - zeiger_alfa_right) /
        (max_value - min_value));

    g.setColor(this.getForeground());
    // calc arrow
    int xs[] = new int[10];
    int ys[] = new int[10];

    // Outline points run tail corner, other tail corner, shaft end, tip, other shaft end; the
    // straight part keeps half-width zeiger_width / 2 (integer, so 7 gives 3) from zeiger_backlen
    // behind the pivot to zeiger_len - zeiger_arrow, then narrows to the tip, with defaults from
    // -30 to 20 px, then tapering to 100.
    Point p = tr(alfa, -zeiger_backlen, -zeiger_width / 2);
    xs[0] = p.x;
    ys[0] = p.y;

    p = tr(alfa, -zeiger_backlen, zeiger_width / 2);
    xs[1] = p.x;
    ys[1] = p.y;

    p = tr(alfa, +zeiger_len - zeiger_arrow, zeiger_width / 2);
    xs[2] = p.x;
    ys[2] = p.y;

    p = tr(alfa, +zeiger_len, 0);
    xs[3] = p.x;
    ys[3] = p.y;

    p = tr(alfa, +zeiger_len - zeiger_arrow, -zeiger_width / 2);
    xs[4] = p.x;
    ys[4] = p.y;

    g.fillPolygon(xs, ys, 5);

    // Uses the current foreground colour and zeiger_len, so the cursor line reaches the same
    // radius as the needle tip.
    g.drawLine(zeiger_x0, zeiger_y0,
               (int) (zeiger_x0 +
                      zeiger_len * Math.cos(cursor * Math.PI / 180.0)),
               (int) (zeiger_y0 -
                      zeiger_len * Math.sin(cursor * Math.PI / 180.0)));

    g.setColor(Color.gray);

    // Painted after the needle and cursor line so the disc hides their ends at the pivot; a full
    // 360 degree arc of radius zeiger_hub centred on the pivot.
    g.fillArc(zeiger_x0 - zeiger_hub, zeiger_y0 - zeiger_hub, zeiger_hub * 2,
              zeiger_hub * 2, 0, 360);

    if (edit_mode)
    {
      Dimension d = this.getSize();
      if (selected)
      {
        g.setColor(Color.blue);
      }
      else
      {
        g.setColor(Color.gray);
      }

      // Frame around the whole component plus a filled 30 by 15 block in its lower right corner.
      g.drawRect(0, 0, d.width - 1, d.height - 1);
      g.fillRect(d.width - 30, d.height - 15, 30, 15);
    }
  }

  public void panel_mousePressed(MouseEvent e)
  {
    int mouse_click_x = e.getX();
    int mouse_click_y = e.getY();

    int w = this.getBounds().width;
    int h = this.getBounds().height;

    // atan2(y0 - my, mx - x0) flips screen y so angles run counter-clockwise from the right; a
    // click straight above the pivot gives 90, one straight left of it gives 180.
    cursor = (int) (Math.atan2(zeiger_y0 - mouse_click_y,
                               - (zeiger_x0 - mouse_click_x)) * 180. / Math.PI);

    System.out.println("Mouse pressed :" + cursor);

    // atan2 only returns -180..180; an angle a full turn below the left limit lies on the arc
    // above 180, so with the default left angle of 225, -180..-135 becomes 180..225.
    if (cursor <= zeiger_alfa_left - 360)
    {
      cursor += 360;
    }

    // With the defaults, atan2 -134 is not shifted and ends at -43 through the lower clamp, while
    // -136 becomes 224 and stays.
    if (cursor > zeiger_alfa_left)
    {
      cursor = zeiger_alfa_left;
    }

    if (cursor < zeiger_alfa_right)
    {
      cursor = zeiger_alfa_right;
    }

    repaint();

  }

  public void panel_mouseDragged(MouseEvent e)
  {
    int mouse_click_x = e.getX();
    int mouse_click_y = e.getY();

    int w = this.getBounds().width;
    int h = this.getBounds().height;

    // Same angle computation as in panel_mousePressed.
    cursor = (int) (Math.atan2(zeiger_y0 - mouse_click_y,
                               - (zeiger_x0 - mouse_click_x)) * 180. / Math.PI);

    if (cursor <= zeiger_alfa_left - 360)
    {
      cursor += 360;
    }

    // Java's % keeps the sign of the left operand, so -20 % 360 is -20 and 200 % 360 is 200; for
    // cursor and limits strictly inside -360..360 these tests equal the plain comparisons in
    // panel_mousePressed.
    if (cursor % 360 > zeiger_alfa_left % 360)
    {
      cursor = zeiger_alfa_left;
    }

    if (cursor % 360 < zeiger_alfa_right % 360)
    {
      cursor = zeiger_alfa_right;
    }

    System.out.println("Mouse dragged" + cursor);

    repaint();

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

  public void start_edit()
  {
    // Detaching both handlers keeps clicks and drags in edit mode from moving the cursor.
    this.removeMouseListener(mouseAdapter);
    this.removeMouseMotionListener(mouseMotionListener);
  }

  public void stop_edit()
  {
    // Reattaches the handlers removed by start_edit.
    this.addMouseListener(mouseAdapter);
    this.addMouseMotionListener(mouseMotionListener);
  }

  /**
   *
   * @param edit_mode boolean
   */
  public void setEditMode(boolean edit_mode)
  {
    if (edit_mode)
    {
      start_edit();
    }
    else
    {
      stop_edit();
    }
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
    XMLUi.setAttribute("Type", "Gauge");

    IXMLElement XMLPosition = new XMLElement("POSITION");
    XMLPosition.setAttribute("x", "" + this.getBounds().x);
    XMLPosition.setAttribute("y", "" + this.getBounds().y);
    XMLPosition.setAttribute("Width", "" + this.getBounds().width);
    XMLPosition.setAttribute("Height", "" + this.getBounds().height);

    IXMLElement XMLColor = new XMLElement("COLOR");
    // getRGB holds alpha in the top byte; for an opaque colour toHexString gives eight digits and
    // substring(2) drops the alpha, so white becomes #ffffff, the form Color.decode reads back in
    // setXML.
    XMLColor.setAttribute("rgb",
                          "#" +
                          Integer.toHexString(this.getBackground().getRGB()).
                          substring(2));
    XMLColor.setAttribute("f_rgb",
                          "#" +
                          Integer.toHexString(this.getForeground().getRGB()).
                          substring(2));
    XMLUi.addChild(XMLColor);

    if (this.path.length() > 0)
    {
      IXMLElement XMLImage = new XMLElement("IMAGE");
      XMLImage.setAttribute("Path", this.path);
      XMLUi.addChild(XMLImage);
    }

    XMLUi.addChild(parameter.getXML());

    // Saves the range and the whole needle geometry, but not value or cursor.
    IXMLElement XMLSettings = new XMLElement("SETTINGS");
    XMLSettings.setAttribute("Border", "" + this.border_mode);
    XMLSettings.setAttribute("MinValue", "" + this.min_value);
    XMLSettings.setAttribute("MaxValue", "" + this.max_value);

    XMLSettings.setAttribute("MinAlfa", "" + this.zeiger_alfa_left);
    XMLSettings.setAttribute("MaxAlfa", "" + this.zeiger_alfa_right);
    XMLSettings.setAttribute("PointerX", "" + this.zeiger_x0);
    XMLSettings.setAttribute("PointerY", "" + this.zeiger_y0);
    XMLSettings.setAttribute("PointerLen", "" + this.zeiger_len);
    XMLSettings.setAttribute("PointerWidth", "" + this.zeiger_width);
    XMLSettings.setAttribute("PointerArrow", "" + this.zeiger_arrow);
    XMLSettings.setAttribute("PointerBacklen", "" + this.zeiger_backlen);
    XMLSettings.setAttribute("PointerHub", "" + this.zeiger_hub);

    XMLUi.addChild(XMLSettings);

    IXMLElement XMLFont = new XMLElement("FONT");
    XMLFont.setAttribute("Name", "" + this.getFont().getName());
    XMLFont.setAttribute("Style", "" + this.getFont().getStyle());
    XMLFont.setAttribute("Size", "" + this.getFont().getSize());
    XMLUi.addChild(XMLFont);

    IXMLElement XMLText = new XMLElement("TEXT");
    XMLText.setAttribute("Value", this.getText());
    i18nString.adaptXML(XMLText);
    XMLUi.addChild(XMLText);

    // POSITION is appended last; setXML looks children up by name, so their order does not matter
    // for loading.
    XMLUi.addChild(XMLPosition);

    return XMLUi;
  }

  /**
   *
   * @param xml IXMLElement
   */
  public void setXML(IXMLElement xml)
  {
    // Each section has its own try, so a missing element, whose lookup yields null, or a bad
    // attribute skips only that section and keeps the current settings for it.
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

      if (XMLColor.hasAttribute("rgb"))
      {
        this.setBackground(Color.decode(XMLColor.getAttribute("rgb", "")));
      }

      if (XMLColor.hasAttribute("f_rgb"))
      {
        this.setForeground(Color.decode(XMLColor.getAttribute("f_rgb", "")));
      }

    }
    catch (Exception e)
    {}

    try
    {
      IXMLElement XMLImage = xml.getFirstChildNamed("IMAGE");

      this.setUiImage(XMLImage.getAttribute("Path", ""));
    }
    catch (Exception e)
    {}

    try
    {
      IXMLElement XMLText = xml.getFirstChildNamed("TEXT");

      // The TEXT element and its Value, or Label when absent, build the i18n string whose current
      // string becomes the label text.
      i18nString = new Ci18nString(XMLText, XMLText.getAttribute("Value",
          "Label"));
      setText(i18nString.getString());
    }
    catch (Exception e)
    {}

    try
    {
      IXMLElement XMLSettings = xml.getFirstChildNamed("SETTINGS");

      // Missing attributes fall back to 180 and 0 degrees, a pivot at (100, 100), length 100,
      // width 6, arrow 50, back length 20 and hub 10, not to the field initialisers; an exception
      // partway leaves the earlier fields already set.
      this.setBorderMode(XMLSettings.getAttribute("Border", 0));

      min_value = XMLSettings.getAttribute("MinValue", 0);
      max_value = XMLSettings.getAttribute("MaxValue", 100);
      this.zeiger_alfa_left = XMLSettings.getAttribute("MinAlfa", 180);
      this.zeiger_alfa_right = XMLSettings.getAttribute("MaxAlfa", 0);
      this.zeiger_x0 = XMLSettings.getAttribute("PointerX", 100);
      this.zeiger_y0 = XMLSettings.getAttribute("PointerY", 100);
      this.zeiger_len = XMLSettings.getAttribute("PointerLen", 100);
      this.zeiger_width = XMLSettings.getAttribute("PointerWidth", 6);
      this.zeiger_arrow = XMLSettings.getAttribute("PointerArrow", 50);
      this.zeiger_backlen = XMLSettings.getAttribute("PointerBacklen", 20);
      this.zeiger_hub = XMLSettings.getAttribute("PointerHub", 10);
    }
    catch (Exception e)
    {}

    try
    {
      IXMLElement XMLFont = xml.getFirstChildNamed("FONT");

      // Absent attributes give an empty name, style 0 and size 0.
      Font font = new Font(XMLFont.getAttribute("Name", ""),
                           XMLFont.getAttribute("Style", 0),
                           XMLFont.getAttribute("Size", 0));

      this.setFont(font);
    }
    catch (Exception e)
    {}

    try
    {
      IXMLElement XMLParameter = xml.getFirstChildNamed(
          "PARAMETER");

      // The old parameter's listeners are unregistered before it is replaced, as willDeleteObject
      // does on removal.
      parameter.unregisterListeners();
      parameter = new CUiObjectParameter(this,
                                         XMLParameter);
    }
    catch (Exception e)
    {}

    // Runs outside the try blocks, on whichever parameter is current after loading.
    parameter.setInitialValue();
  }

  /**
   *
   * @param border int
   */
  public void setBorderMode(int border)
  {
    // Stored before the switch, so a value other than 0, 1 or 2 is saved and returned by
    // getBorderMode but leaves the current border unchanged.
    border_mode = border;

    switch (border)
    {
      case 0:
        setBorder(null);
        break;
      case 1:
        setBorder(BorderFactory.createLineBorder(Color.darkGray));
        break;
      case 2:
        setBorder(BorderFactory.createLoweredBevelBorder());
        break;
    }
  }

  /**
   *
   * @return int
   */
  public int getBorderMode()
  {
    return border_mode;
  }

  /**
   *
   * @param value float
   */
  public void newValue(float value)
  {
    // The float is rounded to an int, and paint maps it over min_value..max_value.
    this.value = Math.round(value);
    repaint();
  }

  public void callParameterEditor()
  {
    // The root pane's parent must be a JFrame or the cast throws ClassCastException, and
    // getLocationOnScreen needs the gauge to be showing.
    CUiObjectParameterDialog dlg = new CUiObjectParameterDialog( (JFrame)
        getRootPane().getParent(),
        parameter);

    Point p = getLocationOnScreen();

    // Places the dialog 100 px right of and 30 px above the gauge's top-left corner on screen.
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
    // Same JFrame requirement and placement as callParameterEditor, but this dialog receives the
    // gauge itself instead of its parameter.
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

    // Only the relative path is kept in path; the icon loads from CMainClass.home_path joined with
    // the platform separator.
    this.setIcon(new ImageIcon(CMainClass.home_path + File.separator + path));

    repaint();
  }

  /**
   *
   * @return Ci18nString
   */
  public Ci18nString geti18nString()
  {
    return i18nString;
  }

  /**
   *
   * @param i18nString Ci18nString
   */
  public void seti18nString(Ci18nString i18nString)
  {
    this.i18nString = i18nString;
    // Shows the string's current value as label text; getXML later writes getText() and lets
    // i18nString adapt the TEXT element.
    this.setText(i18nString.getString());
  }

  /**
   *
   * @param value Font
   */
  public void setUiFont(Font value)
  {
    this.setFont(value);
  }

  /**
   *
   * @return Font
   */
  public Font getUiFont()
  {
    return this.getFont();
  }

  /**
   *
   * @param id int
   * @param value int
   */
  public void setUiValue(int id, int value)
  {
    // Ids follow getUiValueName; other ids are ignored, and no repaint is called, so a change
    // shows on the next paint.
    switch (id)
    {
      case 0:
        min_value = value;
        break;
      case 1:
        max_value = value;
        break;
      case 2:
        zeiger_alfa_left = value;
        break;
      case 3:
        zeiger_alfa_right = value;
        break;
      case 4:
        zeiger_x0 = value;
        break;
      case 5:
        zeiger_y0 = value;
        break;
      case 6:
        zeiger_len = value;
        break;
      case 7:
        zeiger_width = value;
        break;
      case 8:
        zeiger_arrow = value;
        break;
      case 9:
        zeiger_backlen = value;
        break;
      case 10:
        zeiger_hub = value;
    }
  }

  /**
   *
   * @param id int
   * @return int
   */
  public int getUiValue(int id)
  {
    // Same id order as setUiValue; unknown ids return 0.
    switch (id)
    {
      case 0:
        return min_value;
      case 1:
        return max_value;
      case 2:
        return zeiger_alfa_left;
      case 3:
        return zeiger_alfa_right;
      case 4:
        return zeiger_x0;
      case 5:
        return zeiger_y0;
      case 6:
        return zeiger_len;
      case 7:
        return zeiger_width;
      case 8:
        return zeiger_arrow;
      case 9:
        return zeiger_backlen;
      case 10:
        return zeiger_hub;
    }
    return 0;
  }

  /**
   *
   * @return int
   */
  public int getUiValueCount()
  {
    // Matches the eleven cases in setUiValue, getUiValue and getUiValueName.
    return 11;
  }

  /**
   *
   * @param id int
   * @return String
   */
  public String getUiValueName(int id)
  {
    // Unknown ids give an empty name.
    switch (id)
    {
      case 0:
        return "Min";
      case 1:
        return "Max";
      case 2:
        return "Min Angle";
      case 3:
        return "Max Angle";
      case 4:
        return "Ptr XPos";
      case 5:
        return "Ptr YPos";
      case 6:
        return "Ptr Len";
      case 7:
        return "Ptr Width";
      case 8:
        return "Ptr Arrowlen";
      case 9:
        return "Ptr Backlen";
      case 10:
        return "Ptr Hubsize";
    }
    return "";
  }
}
