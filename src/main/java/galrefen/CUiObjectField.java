/*
 * Provides a numeric input field that sits on a panel of UI objects and passes what the user
 * enters to its CUiObjectParameter. In edit mode it draws a frame and a corner handle, disables
 * text entry, and hands mouse presses and drags to the parent panel's listeners in panel
 * coordinates. While the user types, the field turns yellow and an enter label is shown. Enter
 * parses the text as an integer or a decimal, depending on the number of decimal places, and
 * passes it to the parameter. Values coming back through newValue are displayed in the same
 * format. getXML and setXML save and restore position, colour, decimal places, font, tooltip and
 * parameter.
 */
package galrefen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.Formatter;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/**
 * Implements the font, tooltip and single-value settings interfaces so the settings dialog opened
 * by callUiEditor can edit this field.
 */
public class CUiObjectField extends JTextField implements UiObject, IUiObjectEinstellungenFont, IUiObjectEinstellungenTooltip, IUiObjectEinstellungenValue
{
    private boolean selected=false;
    private boolean edit_mode=false;
    private CUiObjectParameter parameter;
    /**
     * Set only while newValue writes the text, so this_actionPerformed does not send that text
     * back to the parameter if it runs in the meantime.
     */
    private boolean disable_events=false;
    /**
     * Holds the configured background separately, because the visible background is temporarily
     * yellow while typing or red after bad input, and is restored from this value.
     */
    private Color mybackground=new Color(0xFFFFFF);
    Ci18nString i18nTooltip=new Ci18nString();
    /**
     * Number of decimal places; 0 means integer input and output.
     */
    int nachkommastellen=0;

    public CUiObjectField()
    {
        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void paint(Graphics g)
    {
        super.paint(g);
        if (edit_mode)
        {
            Dimension d=getSize();
            if (selected) g.setColor(Color.blue);
            else g.setColor(Color.gray);
            g.drawRect(0,0,d.width-1,d.height-1);
            // Draws a filled 30x15 block in the bottom-right corner as the handle, in the same
            // colour as the frame.
            g.fillRect(d.width-30,d.height-15,30,15);
        }
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected=selected;
        repaint();
    }

    public void setEditMode(boolean edit_mode)
    {
        this.edit_mode=edit_mode;
        // Text entry is off while in edit mode, so clicks there only select or move the object.
        setEnabled(!edit_mode);
        repaint();
    }

    public IXMLElement getXML()
    {
        IXMLElement XMLUi,XMLPosition,XMLColor,XMLFont,XMLTooltip,XMLSettings;

        XMLUi=new XMLElement("UI_OBJECT");
        XMLUi.setAttribute("Type","Field");

        XMLPosition=new XMLElement("POSITION");
        XMLPosition.setAttribute("x",""+getBounds().x);
        XMLPosition.setAttribute("y",""+getBounds().y);
        XMLPosition.setAttribute("Width",""+getBounds().width);
        XMLPosition.setAttribute("Height",""+getBounds().height);
        XMLUi.addChild(XMLPosition);

        XMLColor=new XMLElement("COLOR");
        // getRGB returns ARGB. mybackground is always built with the Color(int) constructor, which
        // makes it opaque, so the hex string has eight digits. substring(2) drops the alpha pair:
        // white gives "ffffffff", which becomes "#ffffff".
        XMLColor.setAttribute("rgb","#"+Integer.toHexString(mybackground.getRGB()).substring(2));
        XMLUi.addChild(XMLColor);

        XMLSettings=new XMLElement("SETTINGS");
        XMLSettings.setAttribute("Fraction",""+nachkommastellen);
        XMLUi.addChild(XMLSettings);

        XMLFont=new XMLElement("FONT");
        XMLFont.setAttribute("Name",""+getFont().getName());
        XMLFont.setAttribute("Style",""+getFont().getStyle());
        XMLFont.setAttribute("Size",""+getFont().getSize());
        XMLUi.addChild(XMLFont);

        XMLTooltip=new XMLElement("TOOLTIP");
        XMLTooltip.setAttribute("Value", i18nTooltip.getDefaultString());
        i18nTooltip.adaptXML(XMLTooltip);
        XMLUi.addChild(XMLTooltip);

        //Unterobjekte
        Component[] children = getComponents();
        for (int i = 0; i < children.length;i++)
        {
            try
            {
                // A child that is not a UiObject throws ClassCastException here and is left out of
                // the XML.
                XMLUi.addChild(((UiObject)children[i]).getXML());
            }
            catch (Exception ex) {}
        }

       //Parameter
       XMLUi.addChild(parameter.getXML());

        return(XMLUi);
    }

    public void setImage(String path)
    {
    }

    public void setXML(IXMLElement xml)
    {
        IXMLElement XMLPosition,XMLColor,XMLFont,XMLTooltip,XMLParameter,XMLSettings;

        //Position
        try
        {
            XMLPosition=xml.getFirstChildNamed("POSITION");
            // A missing attribute falls back to 0, 0, 100 or 100. A missing POSITION element ends
            // in the catch and leaves the bounds unchanged.
            setBounds(XMLPosition.getAttribute("x",0),XMLPosition.getAttribute("y",0),
                XMLPosition.getAttribute("Width",100),XMLPosition.getAttribute("Height",100));
        }
        catch (Exception e) {}

        //Color
        try
        {
            XMLColor=xml.getFirstChildNamed("COLOR");
            if (XMLColor!=null)
            {
                // Only NumberFormatException is caught, so a malformed rgb value leaves both the
                // background and mybackground unchanged.
                setBackground(Color.decode(XMLColor.getAttribute("rgb","000000")));
                mybackground=new Color(Color.decode(XMLColor.getAttribute("rgb","000000")).getRGB());
            }
        }
        catch (NumberFormatException ex) {}

        //Settings
        try
        {
            XMLSettings=xml.getFirstChildNamed("SETTINGS");
            // Without SETTINGS, the catch keeps the current number of decimal places.
            nachkommastellen=XMLSettings.getAttribute("Fraction",0);
        }
        catch (Exception ex) {}

        //Font
        try
        {
            Font font;

            XMLFont=xml.getFirstChildNamed("FONT");
            // Missing attributes give an empty font name, plain style and size 0.
            font=new Font(XMLFont.getAttribute("Name",""),XMLFont.getAttribute("Style",0),XMLFont.getAttribute("Size",0));
            setFont(font);
        }
        catch (Exception e) {}

        //Tooltip
        try
        {
            XMLTooltip=xml.getFirstChildNamed("TOOLTIP");
            // Uses "Label" as the default string when the Value attribute is absent.
            i18nTooltip=new Ci18nString(XMLTooltip,XMLTooltip.getAttribute("Value","Label"));
            setToolTipText(Ci18nString.createToolTipString(i18nTooltip.getString()));
        }
        catch (Exception e) {}

        //Parameter
        try
        {
            XMLParameter=xml.getFirstChildNamed("PARAMETER");
            // Old listeners are removed before the parameter is replaced so the discarded one
            // stops reacting. If PARAMETER is missing, the constructor throws first and the old
            // parameter stays with its listeners.
            CUiObjectParameter p=new CUiObjectParameter(this,XMLParameter);
            parameter.unregisterListeners();
            parameter=p;
        }
        catch (Exception e) {}
        // Runs whether or not the parameter was replaced, so the field always shows the
        // parameter's starting value after loading.
        parameter.setInitialValue();
    }

    private void jbInit() throws Exception
    {
        setBorder(BorderFactory.createLineBorder(Color.gray));
        setHorizontalAlignment(SwingConstants.CENTER);
        addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                Component c=(Component)e.getSource();
                // The parent is expected to be a CUiObjectPanel; events are forwarded only when a
                // parent exists.
                CUiObjectPanel parent=(CUiObjectPanel)c.getParent();
                if (parent!=null)
                {
                    MouseListener [] l=parent.getMouseListeners();
                    // Each listener gets the same event object, so it is shifted once by this
                    // field's position before the loop.
                    e.translatePoint(c.getX(),c.getY());
                    // For example, a field at (40,20) clicked at (5,3) passes (45,23) to the
                    // panel's listeners.
                    for (int i=0;i<l.length;i++)
                    {
                        l[i].mousePressed(e);
                    }
                }
            }
        });
        addMouseMotionListener(new MouseMotionAdapter()
        {
            public void mouseDragged(MouseEvent e)
            {
                Component c=(Component)e.getSource();
                CUiObjectPanel parent=(CUiObjectPanel)c.getParent();
                if (parent!=null)
                {
                    MouseMotionListener [] l=parent.getMouseMotionListeners();
                    // Each listener gets the same event object, so it is shifted once by this
                    // field's position before the loop.
                    e.translatePoint(c.getX(),c.getY());
                    for (int i=0;i<l.length;i++)
                    {
                        l[i].mouseDragged(e);
                    }
                }
            }
        });
        setEnabled(true);
        addKeyListener(new KeyAdapter()
            {
                public void keyTyped(KeyEvent e)
                {
                    this_keyTyped(e);
                }
            }
        );
        addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    this_actionPerformed(e);
                }
            }
        );
        // Creates a default parameter so getXML, setXML and willDeleteObject always have one
        // before any XML has been loaded.
        parameter=new CUiObjectParameter(this,99);
    }

    void this_actionPerformed(ActionEvent e)
    {
        // Enter clears the yellow typing state and hides the enter label, even when events are
        // disabled.
        setBackground(mybackground);
        CMainFrame.getInstance().hideEnterLabel(this);
        if (!disable_events)
        {
            try
            {
                // With 0 decimal places, "12" gives 12, but "3.5" fails and turns the field red.
                // With decimal places, "3,5" becomes "3.5" and then 3.5.
                if (nachkommastellen==0)
                {
                    int val;

                    val=Integer.parseInt(getText());
                    parameter.setValue(val);
                }
                else
                {
                    double val;
                    val=Double.parseDouble(getText().replace(',','.'));
                    parameter.setValue(val);
                }
            }
            catch (NumberFormatException ex)
            {
                // The red background stays until the next Enter, newValue or callUiEditor resets
                // it to mybackground.
                setBackground(Color.red);
              }
        }
    }

    public void newValue(float value)
    {
        disable_events=true;
        if (nachkommastellen==0)
        {
            // Math.round on a float gives an int, so 2.5 is shown as 3.
            setText(""+Math.round(value));
        }
        else
        {
            Formatter f = new Formatter();

            Float args[]=new Float[1];
            args[0]=new Float(value);
            // With 2 decimal places the pattern is "%2.2f", so 3.14159 becomes "3.14". The
            // Formatter uses the default locale and may write a comma, which this_actionPerformed
            // accepts when the text is read back.
            f.format("%2."+nachkommastellen+"f",args);
            setText(f.toString());
        }
        setBackground(mybackground);
        CMainFrame.getInstance().hideEnterLabel(this);
        disable_events=false;
    }

    public void callParameterEditor()
    {
        // Assumes the root pane's parent is a JFrame. The dialog is placed 100 pixels right of and
        // 30 pixels above the field.
        CUiObjectParameterDialog dlg=new CUiObjectParameterDialog((JFrame)getRootPane().getParent(),parameter);
        Point p=getLocationOnScreen();
        dlg.setLocation(p.x+100,p.y-30);
        dlg.show();
    }

    public void willDeleteObject()
    {
        // Removes the parameter's listeners before the object is deleted so it stops receiving
        // value updates.
        parameter.unregisterListeners();
    }

    public void callUiEditor()
    {
        setBackground(mybackground);
        CMainFrame.getInstance().hideEnterLabel(this);
        CUiObjectEinstellungenDialog dlg=new CUiObjectEinstellungenDialog((JFrame)getRootPane().getParent(),this);
        Point p=getLocationOnScreen();
        dlg.setLocation(p.x+100,p.y-30);
        dlg.show();
    }

    public void setUiFont(Font value)
    {
        setFont(value);
    }

    public Font getUiFont()
    {
        return getFont();
    }

    public void this_keyTyped(KeyEvent e)
    {
        // Enter is excluded because it triggers this_actionPerformed, which clears the yellow
        // state.
        if (e.getKeyChar()!='\n')
        {
            setBackground(Color.yellow);
            // The label is positioned at the field's top-left corner on screen.
            CMainFrame.getInstance().showEnterLabel(getLocationOnScreen().x,getLocationOnScreen().y,this);
        }
     }

    public Ci18nString geti18nTooltip()
    {
        return(i18nTooltip);
    }

    public void seti18nTooltip(Ci18nString string)
    {
        i18nTooltip=string;
        setToolTipText(Ci18nString.createToolTipString(i18nTooltip.getString()));
    }

    /**
     * There is a single setting, so the id is ignored and the number of decimal places is always
     * returned.
     */
    public int getUiValue(int id)
    {
        return nachkommastellen;
    }

    public int getUiValueCount()
    {
        return 1;
    }

    public String getUiValueName(int id)
    {
        return "Nachkommastellen";
    }

    public void setUiValue(int id,int value)
    {
        // Only the stored count changes; the displayed text keeps its format until the next
        // newValue.
        nachkommastellen=value;
    }

}
