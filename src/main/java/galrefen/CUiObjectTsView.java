/*
 * A Swing label plots up to four channels as red pointers on a polar diagram, each built from a
 * pair of parameters read as the x and y of a vector. The constructor registers this object as
 * change listener on parameters 20 to 27 under an id from the shared CUiObjectParameter counter,
 * and willDeleteObject removes those listeners by that id. newValue(CAdjustment) caches each
 * incoming value by parameter number, recomputes angle and length for the affected channel and
 * repaints. paintComponent draws the result scaled to the smaller side, and getXML and setXML
 * carry only position and background colour.
 */
package galrefen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public class CUiObjectTsView extends JLabel implements UiObject, ValueChangeListener {
  private boolean selected = false;
  private boolean edit_mode = false;
  private int myId;
  /**
   * Consecutive pairs form one channel: 20 and 21 are x and y of channel 1, up to 26 and 27 for
   * channel 4.
   */
  private int regs[] = {20, 21, 22, 23, 24, 25, 26, 27};
  /**
   * Angle in whole degrees from 0 to 359, counterclockwise from the positive x axis; length is in
   * parameter units, where 100 reaches the blue circle.
   */
  int winkel[] = new int[4];
  int entfernung[] = new int[4];
  /**
   * Last value seen for each parameter number, indexed directly by that number; a channel uses its
   * partner's stored value, which stays 0 until that parameter reports.
   */
  private int store[] = new int[100];

  //--------------------------------------------------------------------------------
  public CUiObjectTsView() {
    setOpaque(true);
    setBounds(10, 10, 100, 100);
    setBackground(Color.white);

    // A fresh id from the shared counter, so all of this object's listener registrations can be
    // removed together on delete.
    myId = ++CUiObjectParameter.id_count;
    for (int i=0; i<regs.length; i++) {
      CParameter p = CParameter.getParameterFromId(regs[i]);
      // Parameters that are not found are skipped, so their channel keeps its start value.
      if (p!=null)
        p.addChangeListener(this, myId);
    }
    // Start values shown until the first change: three pointers at 30, 150 and 270 degrees on the
    // circle, and channel 4 hidden because its length is 0.
    winkel[0] = 30;
    entfernung[0] = 100;
    winkel[1] = 150;
    entfernung[1] = 100;
    winkel[2] = 270;
    entfernung[2] = 100;
    winkel[3] = 0;
    entfernung[3] = 0;
  }

  //--------------------------------------------------------------------------------
  public void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D) g;
    int w = getBounds().width;
    int h = getBounds().height;
    int cx = w / 2;
    int cy = h / 2;
    // Scale maps 130 units to half the smaller side, leaving room beyond the radius-100 circle for
    // labels; for a 260 by 200 label x is 200, scale is 100/130, about 0.77, and the circle's
    // radius is 76. Sizes below 2 fall back to 100.
    int x = (w < h) ? w : h;
    if (x < 2)
      x = 100;
    double scale = (double) (x / 2) / 130;
    g2.setColor(getBackground());
    g2.fillRect(0, 0, w, h);
    g2.setColor(Color.decode("#adadff"));
    g2.fillOval(cx - (int) (100.0 * scale), cy - (int) (100.0 * scale), (int) (200.0 * scale), (int) (200.0 * scale));
    g2.setColor(Color.gray);
    g2.drawLine(cx, 0, cx, h);
    g2.drawLine(0, cy, w, cy);
    for (int i = 0; i < 4; i++)
      if (entfernung[i] > 0) {
        g2.setColor(Color.red);
        g2.drawLine(cx, cy,
                    (int) (cx + entfernung[i] * scale * Math.cos(Math.toRadians(winkel[i])) + 0.5),
                    (int) (cy - entfernung[i] * scale * Math.sin(Math.toRadians(winkel[i])) + 0.5)
                    );
        // A 10 pixel dot centred on the pointer tip, then the channel name 10 pixels above it and
        // the angle and length below it, shifted 20 pixels left.
        g2.fillOval(
                    (int) (cx + entfernung[i] * scale * Math.cos(Math.toRadians(winkel[i])) - 5),
                    (int) (cy - entfernung[i] * scale * Math.sin(Math.toRadians(winkel[i])) - 5),
                    10, 10);
        g2.setColor(Color.black);
        g2.drawString("Ch" + (i + 1),
                      (int) (cx + entfernung[i] * scale * Math.cos(Math.toRadians(winkel[i]))),
                      -10 + (int) (cy - entfernung[i] * scale * Math.sin(Math.toRadians(winkel[i])))
                      );
        g2.drawString(winkel[i] + "gr",
                      -20 + (int) (cx + entfernung[i] * scale * Math.cos(Math.toRadians(winkel[i]))),
                      15 + (int) (cy - entfernung[i] * scale * Math.sin(Math.toRadians(winkel[i])))
                      );
        g2.drawString(entfernung[i] + "%",
                      -20 + (int) (cx + entfernung[i] * scale * Math.cos(Math.toRadians(winkel[i]))),
                      27 + (int) (cy - entfernung[i] * scale * Math.sin(Math.toRadians(winkel[i])))
                      );
      }

  }

  //--------------------------------------------------------------------------------
  public void paint(Graphics g) {
    super.paint(g);
    if (edit_mode) {
      Dimension d = getSize();
      if (selected)
        g.setColor(Color.blue);
      else
        g.setColor(Color.gray);
      g.drawRect(0, 0, d.width - 1, d.height - 1);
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
  double double_round(int v) {
    // Moves a value half a unit away from zero before angle and length are computed, keeping 0 as
    // 0.
    if (v > 0)
      return ( (double) v) + 0.5;
    else if (v < 0)
      return ( (double) v) - 0.5;
    return 0;
  }

  //--------------------------------------------------------------------------------
  public void newValue(CAdjustment adjustment) {
    int parno = adjustment.getParameter();
    store[parno] = adjustment.getValue();
    switch (parno) {
      case 20:
      case 21:
        // atan2 gives -180 to 180 degrees; adding 360 before rounding and taking the remainder
        // maps it to 0 to 359. For x 50 and y 50 both become 50.5, giving 45 degrees and length
        // 71.42 plus 0.2, truncated to 71; x -100 and y 0 give 180 degrees and length 100.
        winkel[0] = (int) Math.round(Math.toDegrees(Math.atan2(double_round(store[21]), double_round(store[20]))) + 360) % 360;
        entfernung[0] = (int) (Math.sqrt(Math.pow(double_round(store[20]), 2) + Math.pow(double_round(store[21]), 2)) + 0.2);
        break;
      case 22:
      case 23:
        winkel[1] = (int) Math.round(Math.toDegrees(Math.atan2(double_round(store[23]), double_round(store[22]))) + 360) % 360;
        entfernung[1] = (int) (Math.sqrt(Math.pow(double_round(store[22]), 2) + Math.pow(double_round(store[23]), 2)) + 0.2);
        break;
      case 24:
      case 25:
        winkel[2] = (int) Math.round(Math.toDegrees(Math.atan2(double_round(store[25]), double_round(store[24]))) + 360) % 360;
        entfernung[2] = (int) (Math.sqrt(Math.pow(double_round(store[24]), 2) + Math.pow(double_round(store[25]), 2)) + 0.2);
        break;
      case 26:
      case 27:
        winkel[3] = (int) Math.round(Math.toDegrees(Math.atan2(double_round(store[27]), double_round(store[26]))) + 360) % 360;
        entfernung[3] = (int) (Math.sqrt(Math.pow(double_round(store[26]), 2) + Math.pow(double_round(store[27]), 2)) + 0.2);
        break;
    }
    super.getParent().repaint();
    repaint();
  }

  //--------------------------------------------------------------------------------
  public IXMLElement getXML() {
    IXMLElement XMLUi = new XMLElement("UI_OBJECT");
    XMLUi.setAttribute("Type", "TsView");

    IXMLElement XMLPosition = new XMLElement("POSITION");
    XMLPosition.setAttribute("x", "" + getBounds().x);
    XMLPosition.setAttribute("y", "" + getBounds().y);
    XMLPosition.setAttribute("Width", "" + getBounds().width);
    XMLPosition.setAttribute("Height", "" + getBounds().height);

    IXMLElement XMLColor = new XMLElement("COLOR");
    XMLColor.setAttribute("rgb", "#" + Integer.toHexString(getBackground().getRGB()).substring(2));
    XMLUi.addChild(XMLColor);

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
      setBackground(Color.decode(XMLColor.getAttribute("rgb", "000000")));
    }
    catch (Exception e) {}

  }

  //--------------------------------------------------------------------------------
  public void setImage(String path) {
  }

  //--------------------------------------------------------------------------------
  public void newValue(float value) {
    System.out.println("xxxxxx=" + value);
  }

  //--------------------------------------------------------------------------------
  public void callParameterEditor() {}

  //--------------------------------------------------------------------------------
  public void willDeleteObject() {
    // Drops every listener registered under this object's id in the constructor.
    CParameter.cleanupListenersForId(myId);
  }

  //--------------------------------------------------------------------------------
  public void callUiEditor() {}
}
