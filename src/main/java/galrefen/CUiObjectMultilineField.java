/*
 * A multiline text object for a UI editor: a read-only JTextPane inside this scroll pane shows
 * text or a value that its bound parameter pushes in, and the object saves its position, color,
 * border, font, text and parameter to XML and reads them back. setXML reads each section in its
 * own try block, so a missing or broken section leaves the current state as it was, then swaps in
 * the new parameter and asks it for an initial value. In edit mode the pane is disabled and mouse
 * presses and drags on it are passed to the enclosing panel, so the object can be selected and
 * moved. newValue sets disable_events while it writes text, so this_actionPerformed does not send
 * that text back to the parameter.
 */
package galrefen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public class CUiObjectMultilineField extends JScrollPane implements UiObject,IUiObjectEinstellungenFont,IUiObjectEinstellungenOpaque,IUiObjectEinstellungenBorderMode,IUiObjectEinstellungenText
{
    private boolean selected=false;
    private boolean edit_mode=false;
    private CUiObjectParameter parameter;
    /**
     * Set only while newValue writes into the pane, so this_actionPerformed skips the change and
     * does not feed it back to the parameter.
     */
    private boolean disable_events=false;
    /**
     * 0 is no border, 1 a flat dark gray line and 2 a lowered bevel; setBorderMode stores other
     * values but leaves the border as it was.
     */
    private int border_mode=0;
    /**
     * Holds the displayed text, with line breaks stored as '|' so the whole text fits one XML
     * attribute.
     */
    Ci18nString i18nString=new Ci18nString();
    JTextPane text_pane=new JTextPane();
    
    public CUiObjectMultilineField()
    {
        super();
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /* (non-Javadoc)
	 * @see javax.swing.JComponent#paint(java.awt.Graphics)
	 */
	@Override
	public void paint(Graphics g)
    {
        // The frame is drawn after super.paint so that it lies on top of the text; for a 200x100
        // object the filled 30x15 tab covers the corner from (170,85).
        super.paint(g);
        if (edit_mode)
        {
            Dimension d=this.getSize();
            if (selected) g.setColor(Color.blue);
            else g.setColor(Color.gray);
            g.drawRect(0,0,d.width-1,d.height-1);
            g.fillRect(d.width-30,d.height-15,30,15);
        }
    }

    /* (non-Javadoc)
	 * @see galrefen.UiObject#isSelected()
	 */
	public boolean isSelected() {
        return selected;
    }

    /* (non-Javadoc)
	 * @see galrefen.UiObject#setSelected(boolean)
	 */
	public void setSelected(boolean selected) {
        this.selected = selected;
        repaint();
    }

    /* (non-Javadoc)
	 * @see galrefen.UiObject#setEditMode(boolean)
	 */
	public void setEditMode(boolean edit_mode) {
        this.edit_mode=edit_mode;
        // The scroll pane and the text pane are both disabled while editing, so the user cannot
        // scroll or select text while arranging objects.
        setEnabled(!edit_mode);
        if (edit_mode)
        {
            // Scrolls back to the top left so the object shows the start of its text while it is
            // edited.
            text_pane.scrollRectToVisible(new Rectangle(0,0,1,1));
            revalidate();
            repaint();
        }
        text_pane.setEnabled(!edit_mode);
        revalidate();
        repaint();
    }

    /* (non-Javadoc)
	 * @see galrefen.UiObject#getXML()
	 */
	public IXMLElement getXML() {
        IXMLElement XMLUi = new XMLElement("UI_OBJECT");
        XMLUi.setAttribute("Type","MultiField");
        
        {
            IXMLElement XMLPosition = new XMLElement("POSITION");
            XMLPosition.setAttribute("x", getBounds().x+"");
            XMLPosition.setAttribute("y", getBounds().y+"");
            XMLPosition.setAttribute("Width", getBounds().width+"");
            XMLPosition.setAttribute("Height", getBounds().height+"");
            XMLUi.addChild(XMLPosition);

            IXMLElement XMLColor = new XMLElement("COLOR");
            // getRGB returns ARGB, and substring(2) drops the two alpha digits: opaque white
            // 0xFFFFFFFF gives "ffffffff", which is written as "#ffffff".
            XMLColor.setAttribute("rgb","#"+Integer.toHexString(text_pane.getBackground().getRGB()).substring(2));
            XMLColor.setAttribute("Opaque",(isOpaque()?"True":"False"));
            XMLUi.addChild(XMLColor);

            IXMLElement XMLSettings = new XMLElement("SETTINGS");
            XMLSettings.setAttribute("Border",border_mode+"");
            XMLUi.addChild(XMLSettings);

            IXMLElement XMLFont = new XMLElement("FONT");
            XMLFont.setAttribute("Name",text_pane.getFont().getName()+"");
            XMLFont.setAttribute("Style",text_pane.getFont().getStyle()+"");
            XMLFont.setAttribute("Size",text_pane.getFont().getSize()+"");
            XMLUi.addChild(XMLFont);
            
            IXMLElement XMLText = new XMLElement("TEXT");
            // setXML and seti18nString turn each '|' back into a line break.
            XMLText.setAttribute("Value",text_pane.getText().replace('\n','|')); // Replace lines
            i18nString.adaptXML(XMLText);
            XMLUi.addChild(XMLText);
            
            // Each child is cast to UiObject; a child of another type throws, the exception is
            // swallowed and that child is skipped.
            Component[] children=this.getComponents();
            for (int i=0; i<children.length; i++)
            {
                try {
                    XMLUi.addChild(((UiObject)children[i]).getXML());
                } catch (Exception ex) {}
            }
            // The parameter is written last; setXML finds it by the element name PARAMETER, so the
            // order of children does not matter when reading.
            XMLUi.addChild(parameter.getXML());
        }
        
        return XMLUi;
    }

    /* (non-Javadoc)
	 * @see galrefen.UiObject#setImage(java.lang.String)
	 */
	public void setImage(String path) {
        // Do nothing
    }

    /* (non-Javadoc)
	 * @see galrefen.UiObject#setXML(net.n3.nanoxml.IXMLElement)
	 */
	public void setXML(IXMLElement xml) {
        try {
            IXMLElement XMLPosition = xml.getFirstChildNamed("POSITION");
            // Missing attributes fall back to 0, 0, 100, 100; if the POSITION element is absent,
            // the exception is swallowed and the bounds stay as they were.
            setBounds(XMLPosition.getAttribute("x",0),
                      XMLPosition.getAttribute("y",0),
                      XMLPosition.getAttribute("Width",100),
                      XMLPosition.getAttribute("Height",100));
        } catch (Exception ex) {
        }
        
        // Get color settings
        try
        {
            IXMLElement XMLColor = xml.getFirstChildNamed("COLOR");
            // The null check only guards the background, so without COLOR the next line throws and
            // the opacity is not changed; a missing rgb attribute decodes "000000" to black.
            if (XMLColor!=null)
                text_pane.setBackground(Color.decode(XMLColor.getAttribute("rgb","000000")));
            // Opacity goes to both the scroll pane and the text pane, while jbInit keeps the
            // viewport between them transparent.
            setOpaque(XMLColor.getAttribute("Opaque","False").equalsIgnoreCase("True"));
            text_pane.setOpaque(XMLColor.getAttribute("Opaque","False").equalsIgnoreCase("True"));
        } catch (Exception ex) {};
        
        // Get font settings
        try
        {
            IXMLElement XMLFont = xml.getFirstChildNamed("FONT");
            // Missing attributes give an empty font name, style 0 (plain) and size 0.
            Font font = new Font(XMLFont.getAttribute("Name",""),
                                 XMLFont.getAttribute("Style",0),
                                 XMLFont.getAttribute("Size",0));
            text_pane.setFont(font);
        } catch (Exception ex) {}
        
        // Get text
        try
        {
            IXMLElement XMLText = xml.getFirstChildNamed("TEXT");
            // Without a Value attribute the text defaults to "Label".
            i18nString=new Ci18nString(XMLText,XMLText.getAttribute("Value","Label"));
            text_pane.setText(i18nString.getString().replace('|','\n'));
        } catch (Exception ex) {}
        
        // Get settings
        try
        {
            IXMLElement XMLSettings = xml.getFirstChildNamed("SETTINGS");
            // Goes through setBorderMode so that the border is applied as well as stored.
            setBorderMode(XMLSettings.getAttribute("Border",0));
        } catch (Exception ex) {};
        
        // Get parameter
        try
        {
            IXMLElement XMLParameter = xml.getFirstChildNamed("PARAMETER");
            // Old listeners are removed once the new parameter is built, otherwise the old one
            // would keep updating this object; if PARAMETER is missing, the old one stays as it is.
            CUiObjectParameter p=new CUiObjectParameter(this,XMLParameter);
            parameter.unregisterListeners();
            parameter=p;
        } catch (Exception ex) {}
        // Runs on whichever parameter is current, the old one if building the new one failed; it
        // only pushes a value when the input formula is not empty.
        parameter.setInitialValue();
    }

	private void jbInit() throws Exception 
    {        
        text_pane.setEnabled(true);
        // The text is not typed by the user; it is set from XML, from the text dialog or by
        // newValue.
        text_pane.setEditable(false);        
        text_pane.setBorder(null);
        
        this.getViewport().add(text_pane);
        // With a transparent viewport, the opacity of the scroll pane and text pane alone decides
        // whether the background shows.
        this.getViewport().setOpaque(false);
        

        //Display the vertical scrollbar only when needed
        this.setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_AS_NEEDED);
        
       
        //Forward mouse events to the enclosing panel so the object can be selected and dragged
        text_pane.addMouseListener(new MouseAdapter()
                                {
                                   public void mousePressed(MouseEvent e)
                                   {
                                       // The chain goes text pane, viewport, this scroll pane,
                                       // then the panel; the cast throws if the object sits in any
                                       // other container.
                                       Component c=(Component)e.getSource();
                                       CUiObjectPanel parent = (CUiObjectPanel)c.getParent().getParent().getParent();
                                       if (parent!=null)
                                       {
                                           MouseListener[] l=parent.getMouseListeners();
                                           // Translates the event once into the panel's coordinates
                                           // by this object's location; each listener makes this
                                           // object the source, as if the click hit it directly.
                                           e.translatePoint(c.getParent().getParent().getX(),c.getParent().getParent().getY());
                                           for (int i=0; i<l.length; i++)
                                           {
                                               e.setSource(c.getParent().getParent());
                                               l[i].mousePressed(e);
                                           }
                                       }
                                   }
                                });
        text_pane.addMouseMotionListener(new MouseMotionAdapter() 
                                  {
                                     public void mouseDragged(MouseEvent e)
                                     {
                                         Component c=(Component)e.getSource();
                                         CUiObjectPanel parent = (CUiObjectPanel)c.getParent().getParent().getParent();
                                         if (parent!=null)
                                         {
                                             MouseMotionListener[] l=parent.getMouseMotionListeners();
                                             // Moves the point into panel coordinates, as the
                                             // press handler does, so dragging over the text moves
                                             // the object like dragging its frame.
                                             e.translatePoint(c.getParent().getParent().getX(),c.getParent().getParent().getY());
                                             for (int i=0; i<l.length; i++)
                                             {
                                                 e.setSource(c.getParent().getParent());
                                                 l[i].mouseDragged(e);
                                             }
                                         }
                                         // Keeps the text scrolled to the top while the object is
                                         // dragged.
                                         text_pane.scrollRectToVisible(new Rectangle(0,0,1,1));
                                         text_pane.revalidate();
                                     }
                                  });
       
       // Builds a starting parameter bound to register 99; it is added as a change listener only
       // if CParameter finds that register, and setXML replaces it when PARAMETER is present.
       parameter = new CUiObjectParameter(this,99);
    }

    void this_actionPerformed(ActionEvent e)
    {
        if (!disable_events)
        {
            // The whole pane text must parse as an int, otherwise parseInt throws
            // NumberFormatException; the value then goes to the parameter's output formulas as x.
            int val = Integer.parseInt(text_pane.getText());
            parameter.setValue(val);
        }
    }
    
    /* (non-Javadoc)
	 * @see galrefen.UiObject#newValue(float)
	 */
	public void newValue(float value) {
        // The flag is set around the write so this_actionPerformed ignores the change; the float
        // is printed in Java's format, so 3f shows as "3.0".
        disable_events=true;
        text_pane.setText(value+"");
        disable_events=false;
    }

    /* (non-Javadoc)
	 * @see galrefen.UiObject#callParameterEditor()
	 */
	public void callParameterEditor() {
        // The root pane's parent is cast to JFrame to own the dialog, which opens 100 pixels right
        // of and 30 above the object's screen position.
        CUiObjectParameterDialog dlg= new CUiObjectParameterDialog((JFrame)getRootPane().getParent(),parameter);
        Point p=this.getLocationOnScreen();
        dlg.setLocation(p.x+100,p.y-30);
        dlg.show();
    }

    /* (non-Javadoc)
	 * @see galrefen.UiObject#willDeleteObject()
	 */
	public void willDeleteObject() {
        // Removes every listener registered under this parameter's id, so a deleted object no
        // longer receives parameter changes.
        parameter.unregisterListeners();
    }

    /* (non-Javadoc)
	 * @see galrefen.UiObject#callUiEditor()
	 */
	public void callUiEditor() {
        CUiObjectEinstellungenDialog dlg= new CUiObjectEinstellungenDialog((JFrame)getRootPane().getParent(),this);
        Point p=this.getLocationOnScreen();
        dlg.setLocation(p.x+100,p.y-30);
        dlg.show();
    }

    /* (non-Javadoc)
	 * @see galrefen.IUiObjectEinstellungenFont#setUiFont(java.awt.Font)
	 */
	public void setUiFont(Font value) {
        text_pane.setFont(value);
    }

    /* (non-Javadoc)
	 * @see galrefen.IUiObjectEinstellungenFont#getUiFont()
	 */
	public Font getUiFont() {
        return text_pane.getFont();
    }
    
    /* (non-Javadoc)
	 * @see galrefen.IUiObjectEinstellungenOpaque#getOpaque()
	 */
	public boolean getOpaque() {
		return this.isOpaque();	
	}

	/* (non-Javadoc)
	 * @see galrefen.IUiObjectEinstellungenOpaque#setOpaque(boolean)
	 */
	@Override
	public void setOpaque(boolean opaque) {
		super.setOpaque(opaque);
	}

	/* (non-Javadoc)
	 * @see galrefen.IUiObjectEinstellungenBorderMode#setBorderMode(int)
	 */
	public void setBorderMode(int border) {
        border_mode=border;
        switch (border)
        {
            case 0: // No Border
                setBorder(null);
                break;
            case 1: // Flat border
                setBorder(BorderFactory.createLineBorder(Color.darkGray));
                break;
            case 2: // 3D bordure
                setBorder(BorderFactory.createLoweredBevelBorder());
                break;
        }
    }

	/* (non-Javadoc)
	 * @see galrefen.IUiObjectEinstellungenBorderMode#getBorderMode()
	 */
	public int getBorderMode() {
        return border_mode;
    }

	/* (non-Javadoc)
	 * @see galrefen.IUiObjectEinstellungenText#geti18nString()
	 */
	public Ci18nString geti18nString() {
		return i18nString;
	}
    
	/* (non-Javadoc)
	 * @see galrefen.IUiObjectEinstellungenText#seti18nString(galrefen.Ci18nString)
	 */
	public void seti18nString(Ci18nString i18nString) {
		this.i18nString=i18nString;
        // Converts the stored '|' separators back into line breaks for display; i18nString keeps
        // the '|' form for saving.
        text_pane.setText(i18nString.getString().replace('|','\n'));
	}
}
