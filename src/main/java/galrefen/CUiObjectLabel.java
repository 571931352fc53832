/*
 * A Swing label for an editable user interface, built on JButton with the button look switched
 * off, that shows text, an icon or a number. In edit mode it paints a frame and forwards mouse
 * presses and drags to the listeners of its parent CUiObjectPanel, with the event point shifted
 * into panel coordinates. getXML and setXML write and read one UI_OBJECT element holding position,
 * colors, image path, parameter, border, alignment, decimal places, font, tooltip and text. setXML
 * reads each section on its own and ends by applying the parameter's initial value. newValue shows
 * a number with nachkommastellen decimal places.
 */
package galrefen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.Formatter;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingConstants;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/**
 * UiObject-Klasse Label
 *
 */
public class CUiObjectLabel extends JButton implements UiObject,
        IUiObjectEinstellungenBorderMode, IUiObjectEinstellungenImage,
        IUiObjectEinstellungenText, IUiObjectEinstellungenTooltip,
        IUiObjectEinstellungenFont, IUiObjectEinstellungenOpaque,
        IUiObjectEinstellungenValue, IUiObjectEinstellungenAlignment {
    /** Ob das Object in einer Selection ist */
    private boolean selected  = false;
    /** Ob das Object im Edit Mode ist */
    private boolean edit_mode = false;
    /** Pfad der Bilddatei */
    private String  path      = "";
    /** Parameter zur  Steuerung des Labels */
    private CUiObjectParameter parameter;
    /** Alignment des Labels */
    int alignment = 0;
    /** Border Modus des Labels */
    private int border_mode = 0;

    /**
     * Get the Insets for the Label
     */
    @Override
    public Insets getInsets () {
        // Zero insets make text and icon start at the label's very edge and ignore the space a
        // border would otherwise reserve.
        return new Insets (0, 0, 0, 0);
    }

    /**
     * Konstruktor
     */
    public CUiObjectLabel () {
        super ();

        // Konstruktor von Oberklasse JButton

        setOpaque (false); // Als Default erst einmal transparent
        // Initial bounds only; setXML replaces them with the stored POSITION.
        setBounds (10, 10, 100, 100); // Start Breite 100
        setBackground (Color.white);
        setBorderPainted (false); // Border abschalten
        // Together with the switched-off border painting and focus, this keeps the component from
        // looking like a button.
        setContentAreaFilled (false);
        setHorizontalAlignment (SwingConstants.LEFT);
        setFocusable (false);
        addMouseListener (new MouseAdapter () {
            @Override
            public void mousePressed (MouseEvent e) {
                // The source is this label and its parent is taken to be the holding
                // CUiObjectPanel, so a press on the label reaches the panel's own handlers as if
                // made on the panel.
                Component        c      = (Component) e.getSource ();
                CUiObjectPanel   parent = (CUiObjectPanel) c.getParent ();

                // The parent is null while the label is not added to any container; then the press
                // is not forwarded.
                if (parent != null) {
                    MouseListener[] l = parent.getMouseListeners ();

                    // The event point is shifted once by the label's position. For a label at
                    // (40, 20), a press at (5, 5) becomes (45, 25) in panel coordinates.
                    e.translatePoint (c.getX (), c.getY ());
                    // Every listener of the panel receives the same translated event object.
                    for (int i = 0; i < l.length; i++) {
                        l[i].mousePressed (e);
                    }
                }
            }
        });

        this.addMouseMotionListener (new MouseMotionAdapter () {
            @Override
            public void mouseDragged (MouseEvent e) {
                Component        c      = (Component) e.getSource ();
                CUiObjectPanel   parent = (CUiObjectPanel) c.getParent ();

                if (parent != null) {
                    MouseMotionListener[] l = parent.getMouseMotionListeners ();

                    // Same shift as for presses, so the panel sees drags in its own coordinates.
                    e.translatePoint (c.getX (), c.getY ());
                    for (int i = 0; i < l.length; i++) {
                        l[i].mouseDragged (e);
                    }
                }
            }
        });

        // Parameter erzeugen
        parameter = new CUiObjectParameter (this);
    }

    // Zeichenroutine
    @Override
    public void paint (Graphics g) {
        // The edit-mode decoration is drawn after the normal painting so it lies on top of text
        // and icon.
        super.paint (g);

        if (edit_mode) {
            Dimension d = getSize ();

            if (selected) {
                g.setColor (Color.blue);
            } else {
                g.setColor (Color.gray);
            }

            // The outline uses width-1 and height-1 to stay inside the bounds; the filled block
            // sits in the lower-right corner, so for a 100 by 100 label it covers x 70 to 99 and y
            // 85 to 99.
            g.drawRect (0, 0, d.width - 1, d.height - 1);
            g.fillRect (d.width - 30, d.height - 15, 30, 15);
        }
    }

    // Jpanel->getComponent->isSelected
    public boolean isSelected () {
        return selected;
    }

    // Nur von Panel aufrufen lassen
    public void setSelected (boolean selected) {
        // Repaint so the frame switches between blue and gray.
        this.selected = selected;
        repaint ();
    }

    // Nur von Panel aufrufen lassen
    public void setEditMode (boolean edit_mode) {
        // Repaint so the frame and corner block appear or disappear.
        this.edit_mode = edit_mode;
        repaint ();
    }

    // XML Datei->Speicherfunktion
    public IXMLElement getXML () {
        // Children are COLOR, an optional IMAGE, the parameter element, SETTINGS, FONT, TOOLTIP,
        // TEXT and finally POSITION; setXML finds them by name, so this order does not matter on
        // loading.
        IXMLElement XMLUi = new XMLElement ("UI_OBJECT");

        XMLUi.setAttribute ("Type", "Label");

        IXMLElement XMLPosition = new XMLElement ("POSITION");

        XMLPosition.setAttribute ("x", "" + getBounds ().x);
        XMLPosition.setAttribute ("y", "" + getBounds ().y);
        XMLPosition.setAttribute ("Width", "" + getBounds ().width);
        XMLPosition.setAttribute ("Height", "" + getBounds ().height);

        IXMLElement XMLColor = new XMLElement ("COLOR");

        // getRGB returns ARGB and substring(2) drops the first two hex digits, which for a fully
        // opaque color are the alpha byte: white gives ffffffff and is written as #ffffff, a form
        // Color.decode reads back.
        XMLColor.setAttribute ("rgb",
                               "#"
                               + Integer.toHexString (getBackground ().getRGB ()).substring (2));
        XMLColor.setAttribute ("f_rgb",
                               "#"
                               + Integer.toHexString (getForeground ().getRGB ()).substring (2));
        XMLColor.setAttribute ("Opaque", isOpaque () ? "True" : "False");
        XMLUi.addChild (XMLColor);

        // An empty path means no image, and no IMAGE element is written.
        if (path.length () > 0) {
            IXMLElement XMLImage = new XMLElement ("IMAGE");

            XMLImage.setAttribute ("Path", path);
            XMLUi.addChild (XMLImage);
        }

        XMLUi.addChild (parameter.getXML ());

        IXMLElement XMLSettings = new XMLElement ("SETTINGS");

        XMLSettings.setAttribute ("Border", "" + border_mode);
        XMLSettings.setAttribute ("Alignment", "" +alignment);
        // Fraction stores the decimal places newValue uses.
        XMLSettings.setAttribute ("Fraction", ""+nachkommastellen);
        XMLUi.addChild (XMLSettings);

        IXMLElement XMLFont = new XMLElement ("FONT");

        XMLFont.setAttribute ("Name", "" + getFont ().getName ());
        XMLFont.setAttribute ("Style", "" + getFont ().getStyle ());
        XMLFont.setAttribute ("Size", "" + getFont ().getSize ());
        XMLUi.addChild (XMLFont);

        IXMLElement XMLTooltip = new XMLElement ("TOOLTIP");

        // Value holds the default string; adaptXML then lets the Ci18nString add its own data to
        // the element.
        XMLTooltip.setAttribute ("Value", i18nTooltip.getDefaultString());
        i18nTooltip.adaptXML(XMLTooltip);
        XMLUi.addChild (XMLTooltip);

        IXMLElement XMLText = new XMLElement ("TEXT");
        XMLText.setAttribute ("Value", getText());

        i18nString.adaptXML(XMLText);
        XMLUi.addChild (XMLText);
        XMLUi.addChild (XMLPosition);

        return XMLUi;
    }

    // Einstellungen übertragen
    public void setXML (IXMLElement xml) {

        // Position and Size
        try {
            // Each section has its own try block, so a section that is absent or cannot be read
            // keeps the current setting while the others still load; 100 is the default width and
            // height.
            IXMLElement XMLPosition = xml.getFirstChildNamed ("POSITION");

            setBounds (XMLPosition.getAttribute ("x", 0),
                       XMLPosition.getAttribute ("y", 0),
                       XMLPosition.getAttribute ("Width", 100),
                       XMLPosition.getAttribute ("Height", 100));
        } catch (Exception e) {}

        // Color
        try {
            IXMLElement XMLColor = xml.getFirstChildNamed ("COLOR");

            if (XMLColor.hasAttribute ("rgb")) {
                setBackground (Color.decode (XMLColor.getAttribute ("rgb", "")));
            }

            if (XMLColor.hasAttribute ("f_rgb")) {
                setForeground (Color.decode (XMLColor.getAttribute ("f_rgb",
                        "")));
            }

            // A missing Opaque attribute counts as False.
            setOpaque (XMLColor.getAttribute ("Opaque", "False").equalsIgnoreCase ("True"));
        } catch (Exception e) {}

        // Image
        try {
            IXMLElement XMLImage = xml.getFirstChildNamed ("IMAGE");

            // setUiImage also stores the path, so getXML writes it again.
            setUiImage (XMLImage.getAttribute ("Path", ""));
        } catch (Exception e) {}

        // Text
        try {
            IXMLElement XMLText = xml.getFirstChildNamed ("TEXT");

            // The text becomes a multilingual string with Label as default, and the label shows
            // its current string.
            i18nString = new Ci18nString(XMLText,XMLText.getAttribute ("Value","Label"));
            setText (i18nString.getString());
        } catch (Exception e) {}

        // Settings
        try {
            IXMLElement XMLSettings = xml.getFirstChildNamed ("SETTINGS");

            setBorderMode (XMLSettings.getAttribute ("Border", 0));
            setAlignment (XMLSettings.getAttribute ("Alignment", 0));
            // Default 0 decimal places, which means whole numbers.
            nachkommastellen = XMLSettings.getAttribute ("Fraction",0);
        } catch (Exception e) {}

        // Font
        try {
            IXMLElement XMLFont = xml.getFirstChildNamed ("FONT");
            // A missing Name gives an empty family name and a missing Size gives size 0.
            Font font = new Font (XMLFont.getAttribute ("Name", ""),
                                  XMLFont.getAttribute ("Style", 0),
                                  XMLFont.getAttribute ("Size", 0));

            setFont (font);
        } catch (Exception e) {}

        // Tooltip
        try {
            IXMLElement XMLTooltip = xml.getFirstChildNamed ("TOOLTIP");

            i18nTooltip = new Ci18nString(XMLTooltip,XMLTooltip.getAttribute ("Value","Label"));
            setToolTipText (Ci18nString.createToolTipString(i18nTooltip.getString()));
        } catch (Exception e) {}

        // Parameter
        try {
            IXMLElement XMLParameter = xml.getFirstChildNamed ("PARAMETER");

            // The old parameter is told to unregister its listeners before it is replaced, as
            // willDeleteObject does on removal.
            parameter.unregisterListeners ();
            parameter = new CUiObjectParameter (this, XMLParameter);
        } catch (Exception e) {}

        // Runs even when the PARAMETER section failed, then on the parameter kept from before.
        parameter.setInitialValue ();
    }

    // Setzt denBorder Modus für das Label
    public void setBorderMode (int border) {
        border_mode = border;
        // The constructor turns border painting off; a chosen border has to be painted.
        setBorderPainted (border != 0);

        // Codes: 0 no border, 1 dark gray line, 2 lowered bevel; other codes are stored but keep
        // the current border.
        switch (border) {
        case 0 :
            setBorder (null);
            break;

        case 1 :
            setBorder (BorderFactory.createLineBorder (Color.darkGray));
            break;

        case 2 :
            setBorder (BorderFactory.createLoweredBevelBorder ());
            break;
        }
    }

    // Ausslesen des Border Modus für das Label
    public int getBorderMode () {
        return border_mode;
    }

    /**
     * Decimal places for newValue, set through setUiValue or the SETTINGS Fraction attribute.
     */
    int nachkommastellen = 0;
    // Setzen eines neuen Wertes
    public void newValue (float value) {
        // Zero decimal places round to a whole number, so 2.5 shows 3 and -2.5 shows -2.
        if (nachkommastellen == 0) {
            setText (""+Math.round(value));
        } else {
            Formatter f = new Formatter ();
            Float x[] = new Float [1];
            x[0] = new Float (value);
            // With 2 decimal places the pattern is %2.2f and 3.14159 shows as 3.14; the width 2 is
            // only a minimum, and the default locale chooses the decimal separator.
            f.format ("%2."+nachkommastellen+"f",x );
            setText (f.toString());
        }

    }

    // Parameter-Dialog aufrufen
    public void callParameterEditor () {
        // The frame is taken as the root pane's parent; the dialog opens 100 pixels right of and
        // 30 above the label's screen position, which needs the label to be showing.
        CUiObjectParameterDialog dlg =
            new CUiObjectParameterDialog ((JFrame) getRootPane ().getParent (),
                                          parameter);
        Point                    p = getLocationOnScreen ();

        dlg.setLocation (p.x + 100, p.y - 30);
        dlg.show ();
    }

    // wird aufgerufen wenn ein Objekt gelöscht wird
    public void willDeleteObject () {
        // Called before the object is removed, so its parameter can unregister its listeners.
        parameter.unregisterListeners ();
    }

    // Einstellungen-Dialog aufrufen
    public void callUiEditor () {
        CUiObjectEinstellungenDialog dlg =
            new CUiObjectEinstellungenDialog ((JFrame) getRootPane ().getParent (),
                                              this);
        Point                        p = getLocationOnScreen ();

        dlg.setLocation (p.x + 100, p.y - 30);
        dlg.show ();
    }

    // Zurückgeben des Bildpfades
    public String getUiImage () {
        return path;
    }

    /** Bild einstellen */
    public void setUiImage(String path) {
        this.path = path;
        // The stored path is relative and is resolved against CMainClass.home_path.
        setIcon (new ImageIcon(CMainClass.home_path+File.separator+path));
        repaint ();
    }

    /**
     * Multilingual label text; getXML writes it under TEXT.
     */
    Ci18nString i18nString = new Ci18nString();
    public Ci18nString geti18nString() {
        return i18nString;
    }

    public void seti18nString(Ci18nString i18nString) {
        this.i18nString = i18nString;
        // The label shows the current string of the new value at once.
        setText(i18nString.getString());
    }

    /**
     * Schrift einstellen
     */
    public void setUiFont (Font value) {
        setFont(value);
    }
    public Font getUiFont () {
        return getFont();
    }

    /**
     * Opaque
     */
    public boolean getOpaque() {
        return isOpaque ();
    }

    /**
     * Opaque
     */
    public void setOpaque(boolean opaque) {
        super.setOpaque (opaque);

    }

    /**
     * Multilingual tooltip; getXML writes it under TOOLTIP.
     */
    Ci18nString i18nTooltip = new Ci18nString();
    public Ci18nString geti18nTooltip() {
        return i18nTooltip;
    }

    public void seti18nTooltip(Ci18nString string) {
        i18nTooltip = string;
        // The shown tooltip is built from the current string through createToolTipString.
        this.setToolTipText (Ci18nString.createToolTipString(i18nTooltip.getString()));

    }

    /**
     * Value
     */
    public int getUiValue(int id) {
        // The label has a single value, its decimal places, so id is ignored.
        return nachkommastellen;
    }

    /**
     * Value count
     */
    public int getUiValueCount() {
        return 1;
    }

    /**
     * Value name
     */
    public String getUiValueName(int id) {
        return "Nachkommastellen";
    }

    /**
     * Value set
     */
    public void setUiValue(int id, int value) {
        // Takes effect with the next newValue call; text already shown is not reformatted.
        nachkommastellen = value;
    }


    /** Alignment setzen */
    public void setAlignment(int alignment) {
        this.alignment = alignment;
        // Codes: 0 left, 1 right, 2 center; other codes are stored but keep the current alignment.
        switch(alignment) {
        case 0:
            setHorizontalAlignment (SwingConstants.LEFT);
            break;
        case 1:
            setHorizontalAlignment (SwingConstants.RIGHT);
            break;
        case 2:
            setHorizontalAlignment (SwingConstants.CENTER);
            break;
        }

    }

    /** Alignment auslesen */
    public int getAlignment() {
        return alignment;
    }

}
