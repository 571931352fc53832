package galrefen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JFrame;
import javax.swing.JLabel;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/**
 * Line object, drawn horizontally or vertically with optional arrows.
 * The line thickness is a quarter of the object's height (horizontal) or width (vertical).
 */
public class CUiObjectLine extends JLabel implements UiObject,IUiObjectEinstellungenOpaque
{
	private boolean selected=false;
    private boolean edit_mode=false;
    private int line_mode;
    
    public CUiObjectLine()
    {
        super();
        setOpaque(true);
        // Starts at a 100x100 box at (10,10); setXML replaces these bounds when a POSITION element
        // is present.
        setBounds(10,10,100,100);
        setBackground(Color.white);
    }

    /* (non-Javadoc)
	 * @see javax.swing.JComponent#paint(java.awt.Graphics)
	 */
	@Override
	public void paint(Graphics g)
    {
        super.paint(g);
        Dimension d=this.getSize();
        /* Draw lines depending on the selected line mode */
        g.setColor(this.getForeground());
        switch (line_mode)
        {
            case 0: //Horizontal line
            {
                // Thickness rule shared by the horizontal modes: height 40 gives a 10-pixel bar
                // centred at y=20-5=15; below height 8 the bar is clamped to 2 pixels so it never
                // vanishes.
                int b=d.height/4; // line is set to a quarter of the hight of the object itself
                if (b<2) b=2;
                g.fillRect(0,d.height/2-b/2,d.width-1,b);
                break;
            }
            case 1: //Horizontal line with left arrow
            {
                int b=d.height/4; // line is set to a quarter of the hight of the object itself
                if (b<2) b=2;
                // The bar starts b pixels in so the left arrow covers its end; the arrow is as
                // wide as the object is tall, e.g. height 40 gives a triangle from x=0 to x=40.
                g.fillRect(b,d.height/2-b/2,d.width-1-b,b);
                int x[] = {d.height,0,d.height};
                int y[] = {0,d.height/2,d.height};
                g.fillPolygon(x,y,3);
                break;
            }
            case 2: //Horizontal line with right arrow
            {
                int b=d.height/4; // line is set to a quarter of the hight of the object itself
                if (b<2) b=2;
                g.fillRect(0,d.height/2-b/2,d.width-1-b,b);
                // The right arrowhead occupies the last d.height pixels, so an object narrower
                // than it is tall draws the triangle starting left of zero.
                int x[] = {d.width-d.height,d.width-1,d.width-d.height};
                int y[] = {0,d.height/2,d.height};
                g.fillPolygon(x,y,3);
                break;
            }
            case 3: //Horizontal line with arrows on both sides
            {
                int b=d.height/4; // line is set to a quarter of the hight of the object itself
                if (b<2) b=2;
                // Both ends are inset by b, so the bar is d.width-1-2b long and both arrowheads
                // overlap it.
                g.fillRect(b,d.height/2-b/2,d.width-1-b*2,b);
                //right arrow
                int x[] = {d.width-d.height,d.width-1,d.width-d.height};
                int y[] = {0,d.height/2,d.height};
                g.fillPolygon(x,y,3);
                //left arrow
                int x1[] = {d.height,0,d.height};
                int y1[] = {0,d.height/2,d.height};
                g.fillPolygon(x1,y1,3);
                break;
            }
            case 4: //Vertical line
            {
                // Vertical modes use the width instead: width 40 gives a 10-pixel bar centred at
                // x=15.
                int b=d.width/4; // line is set to a quarter of the width of the object itself
                if (b<2) b=2;
                g.fillRect(d.width/2-b/2,0,b,d.height-1);
                break;
            }
            case 5: //Vertical line with down arrow
            {
                int b=d.width/4; // line is set to a quarter of the width of the object itself
                if (b<2) b=2;
                // The bar is shortened by 2b at the bottom, so the down arrowhead, as tall as the
                // object is wide, overlaps its end.
                g.fillRect(d.width/2-b/2,0,b,d.height-1-b*2);
                int x[] = {0,d.width/2,d.width};
                int y[] = {d.height-d.width,d.height-1,d.height-d.width};
                g.fillPolygon(x,y,3);
                break;
            }
            case 6: //Vertical line with up arrow
            {
                int b=d.width/4; // line is set to a quarter of the width of the object itself
                if (b<2) b=2;
                // The bar begins b pixels down so the up arrowhead, spanning y=0 to d.width,
                // covers its top.
                g.fillRect(d.width/2-b/2,b,b,d.height-1-b);
                int x[] = {0,d.width/2,d.width};
                int y[] = {d.width,0,d.width};
                g.fillPolygon(x,y,3);
                break;
            }
            case 7: //Vertical line with arrows on both sides
            {
                int b=d.width/4; // line is set to a quarter of the width of the object itself
                if (b<2) b=2;
                g.fillRect(d.width/2-b/2,b,b,d.height-1-b*2);
                //down arrow
                int x[] = {0,d.width/2,d.width};
                int y[] = {d.height-d.width,d.height-1,d.height-d.width};
                g.fillPolygon(x,y,3);
                //up arrow
                int x1[] = {0,d.width/2,d.width};
                int y1[] = {d.width,0,d.width};
                g.fillPolygon(x1,y1,3);
                break;
            }
            // Any other line_mode value draws nothing but the background and, in edit mode, the
            // frame.
            default:
                break;
        }
        
        
        // Drawn after the line so the frame and the 30x15 handle in the lower right corner stay on
        // top; blue marks the selected object.
        if (edit_mode)
        {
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
        repaint();
    }

    /* (non-Javadoc)
	 * @see galrefen.UiObject#getXML()
	 */
	public IXMLElement getXML() {
        // Writes COLOR and SETTINGS before POSITION; setXML looks children up by name, so the
        // order does not matter for reading back.
        IXMLElement XMLUi = new XMLElement("UI_OBJECT");
        XMLUi.setAttribute("Type","Line");
        
        {
            IXMLElement XMLPosition = new XMLElement("POSITION");
            XMLPosition.setAttribute("x", getBounds().x+"");
            XMLPosition.setAttribute("y", getBounds().y+"");
            XMLPosition.setAttribute("Width", getBounds().width+"");
            XMLPosition.setAttribute("Height", getBounds().height+"");

            IXMLElement XMLColor = new XMLElement("COLOR");
            // getRGB packs alpha in the top byte; dropping the first two hex digits keeps RRGGBB.
            // This assumes an opaque colour (alpha ff), because toHexString omits leading zeros.
            XMLColor.setAttribute("rgb","#"+Integer.toHexString(getBackground().getRGB()).substring(2));
            XMLColor.setAttribute("f_rgb","#"+Integer.toHexString(getForeground().getRGB()).substring(2));
            XMLColor.setAttribute("Opaque",(isOpaque()?"True":"False"));
            XMLUi.addChild(XMLColor);

            IXMLElement XMLSettings = new XMLElement("SETTINGS");
            XMLSettings.setAttribute("LineMode",line_mode+"");
            XMLUi.addChild(XMLSettings);

            XMLUi.addChild(XMLPosition);
        }
        
        return XMLUi;
    }

    /* (non-Javadoc)
	 * @see galrefen.UiObject#setXML(net.n3.nanoxml.IXMLElement)
	 */
	public void setXML(IXMLElement xml) {
        // Each section is read on its own so a missing or broken element leaves the current values
        // for that part only.
        try {
            IXMLElement XMLPosition = xml.getFirstChildNamed("POSITION");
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
            // A COLOR element without rgb or f_rgb keeps the current colours; an absent Opaque
            // attribute turns opacity off.
            if (XMLColor.hasAttribute("rgb"))
                setBackground(Color.decode(XMLColor.getAttribute("rgb")));
            if (XMLColor.hasAttribute("f_rgb"))
                setForeground(Color.decode(XMLColor.getAttribute("f_rgb")));
            setOpaque(XMLColor.getAttribute("Opaque","False").equalsIgnoreCase("True"));
        } catch (Exception ex) {};
        
        // Get settings
        try
        {
            IXMLElement XMLSettings = xml.getFirstChildNamed("SETTINGS");
            // An absent LineMode reads as 0, a plain horizontal line.
            line_mode=XMLSettings.getAttribute("LineMode",0);
            repaint();
        } catch (Exception ex) {};
    }

    /* (non-Javadoc)
	 * @see galrefen.UiObject#setImage(java.lang.String)
	 */
	public void setImage(String path) {
        // dont do anything
    }

    /* (non-Javadoc)
	 * @see galrefen.UiObject#newValue(float)
	 */
	public void newValue(float value) {
        //Do nothing here
    }

    /* (non-Javadoc)
	 * @see galrefen.UiObject#callParameterEditor()
	 */
	public void callParameterEditor() {
        // No parameter to edit
    }

    /* (non-Javadoc)
	 * @see galrefen.UiObject#willDeleteObject()
	 */
	public void willDeleteObject() {
        // No parameter registered
    }

    /* (non-Javadoc)
	 * @see galrefen.UiObject#callUiEditor()
	 */
	public void callUiEditor() {
        // Assumes the root pane sits directly in a JFrame; the dialog opens 100 pixels right of
        // and 30 above the object.
        CUiObjectEinstellungenDialog dlg= new CUiObjectEinstellungenDialog((JFrame)getRootPane().getParent(),this);
        Point p=this.getLocationOnScreen();
        dlg.setLocation(p.x+100,p.y-30);
        dlg.show();
    }

    /**
     * @return Returns the line_mode.
     */
    public int getLineMode() {
        return line_mode;
    }

    /**
     * @param line_mode The line_mode to set.
     */
    public void setLineMode(int line_mode) {
        this.line_mode = line_mode;
        repaint();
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
}
