/*
 * A check box on an editable UI panel that shows a CUiObjectParameter as off (0) or on (1).
 * Parameter updates come in through newValue, which sets the box without reacting to its own
 * change. User clicks reach this_stateChanged through a change listener, which may first ask for
 * confirmation depending on nachfrage, then writes 0.0 or 1.0 to the parameter. isSelected and
 * setSelected hold the editor's selection highlight, so the real check state is always read and
 * written through super. getXML and setXML save and restore layout, colour, font, tooltip, text,
 * settings and the parameter binding.
 */
package galrefen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public class CUiObjectCheck extends JCheckBox implements UiObject, IUiObjectEinstellungenText,  IUiObjectEinstellungenValue, IUiObjectEinstellungenFont, IUiObjectEinstellungenOpaque, IUiObjectEinstellungenTooltip
{

	/**
	 * Editor selection highlight, not the checked state of the box.
	 */
	private boolean selected = false;
	private boolean edit_mode = false;	
	private CUiObjectParameter parameter;
	/**
	 * Raised while this class changes the check state itself, so this_stateChanged ignores the
	 * change events that causes.
	 */
	private boolean disable_events = false;
	/**
	 * Last check state already handled; a ChangeEvent also fires for rollover and press, so only a
	 * difference from this value counts as a real toggle.
	 */
	private boolean check_state = false;
	/**
	 * Confirmation mode, edited through setUiValue and saved in SETTINGS; 0 or any other value not
	 * handled below means no dialog.
	 */
	int nachfrage = 0;
	Ci18nString i18nString = new Ci18nString();
	Ci18nString i18nTooltip = new Ci18nString();
	
	public CUiObjectCheck()
	{
		this.setOpaque(false);		
		// Default bounds until setXML supplies a saved position.
		setBounds(30,30,30,30);
		// The parameter must exist before jbInit and before any setXML call replaces it.
		parameter = new CUiObjectParameter(this);
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * In edit mode draws a frame plus a filled 30x15 tab in the bottom-right corner, blue when
	 * selected and gray otherwise.
	 */
	public void paint(Graphics g)
	{
		super.paint(g);
		if(edit_mode)
		{
			Dimension d = getSize();
			if(selected)
				g.setColor(Color.blue);
			else
				g.setColor(Color.gray);
			g.drawRect(0, 0, d.width-1, d.height-1);		
			// For a 100x30 box the tab covers x 70..99 and y 15..29.
			g.fillRect(d.width-30, d.height-15, 30, 15);
		}
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		repaint();
	}

	public void setEditMode(boolean edit_mode) {
		this.edit_mode = edit_mode;
		// Disabled while editing, so clicks meant for moving the box cannot toggle the parameter.
		this.setEnabled(!edit_mode);
		repaint();
	}
	
	public IXMLElement getXML()
	{
		IXMLElement XMLUi = new XMLElement("UI_OBJECT");
		XMLUi.setAttribute("Type", "Check");

		IXMLElement XMLPosition = new XMLElement("POSITION");
		XMLPosition.setAttribute("x",  getBounds().x+"");
		XMLPosition.setAttribute("y",  getBounds().y+"");	
		XMLPosition.setAttribute("Width",  getBounds().width+"");
		XMLPosition.setAttribute("Height",  getBounds().height+"");	
		
		IXMLElement XMLColor = new XMLElement("COLOR");
		// getRGB gives ARGB; dropping the first two hex digits removes the alpha byte, e.g.
		// 0xFFFF0000 gives "ffff0000" and then "#ff0000".
		XMLColor.setAttribute("rgb", "#"+Integer.toHexString(getBackground().getRGB()).substring(2));		
		XMLColor.setAttribute("Opaque", isOpaque()?"True":"False");		
		XMLUi.addChild(XMLColor);		
		
		XMLUi.addChild(parameter.getXML());
		
		IXMLElement XMLFont = new XMLElement("FONT");	
		XMLFont.setAttribute("Name",getFont().getName()+"");	
		XMLFont.setAttribute("Style",getFont().getStyle()+"");	
		XMLFont.setAttribute("Size",getFont().getSize()+"");	
		XMLUi.addChild(XMLFont);	
		
		IXMLElement XMLTooltip = new XMLElement("TOOLTIP");
		XMLTooltip.setAttribute("Value", i18nTooltip.getDefaultString());
		i18nTooltip.adaptXML(XMLTooltip);		
		XMLUi.addChild(XMLTooltip);		
		
		IXMLElement XMLText = new XMLElement("TEXT");
		XMLText.setAttribute("Value",getText());	
		i18nString.adaptXML(XMLText);	
		XMLUi.addChild(XMLText);	
	
		IXMLElement XMLSettings = new XMLElement("SETTINGS");

		XMLSettings.setAttribute("Nachfrage",nachfrage+"");

		XMLUi.addChild(XMLSettings);

		XMLUi.addChild(XMLPosition);	
		return XMLUi;
	}
	
	/**
	 * Each section has its own try, so a missing or malformed child skips only that section and
	 * keeps the current values.
	 */
	public void setXML(IXMLElement xml)
	{
		try {
			IXMLElement XMLPosition = xml.getFirstChildNamed("POSITION");
			setBounds(XMLPosition.getAttribute("x",0), XMLPosition.getAttribute("y",0), XMLPosition.getAttribute("Width",100), XMLPosition.getAttribute("Height",100));	
		}catch(Exception e)
		{}
			
		try {
			IXMLElement XMLColor = xml.getFirstChildNamed("COLOR");
			// An absent rgb gives "", which Color.decode rejects, so the Opaque flag in the same
			// block is then skipped as well.
			setBackground(Color.decode(XMLColor.getAttribute("rgb","")));
			setOpaque(XMLColor.getAttribute("Opaque","True").equalsIgnoreCase("True"));
		}catch(Exception e)
		{}

		try {
			IXMLElement XMLText = xml.getFirstChildNamed("TEXT");
			i18nString = new Ci18nString(XMLText, XMLText.getAttribute("Value","Label"));	
			setText(i18nString.getString());	
		}catch(Exception e)
		{}
			
		try {
			IXMLElement XMLSettings = xml.getFirstChildNamed("SETTINGS");
			nachfrage = XMLSettings.getAttribute("Nachfrage",0);		
		}catch(Exception e)
		{
			
		}		
		
		try {
			IXMLElement XMLFont = xml.getFirstChildNamed("FONT");
			Font font = new Font(XMLFont.getAttribute("Name",""), XMLFont.getAttribute("Style",Font.PLAIN), XMLFont.getAttribute("Size",0));
			setFont(font);
		}catch(Exception e)
		{}

		try {
			IXMLElement XMLTooltip = xml.getFirstChildNamed("TOOLTIP");
			i18nTooltip = new Ci18nString(XMLTooltip, XMLTooltip.getAttribute("Value","Label"));	
			setToolTipText(Ci18nString.createToolTipString(i18nTooltip.getString())); 
		}catch(Exception e)
		{}
			
		
		try {
			IXMLElement XMLParameter = xml.getFirstChildNamed("PARAMETER");
			// The old parameter's listeners are removed before it is replaced; if this block
			// throws, the existing parameter is kept.
			parameter.unregisterListeners();
			parameter = new CUiObjectParameter(this, XMLParameter);			
	    }catch(Exception e)
	    {}		
		parameter.get_own_changes = true;
		// Runs on whichever parameter is in place after the block above, old or new.
		parameter.setInitialValue();
		
	}	
	
	public void setImage(String path)
	{
		
	}
	
	/**
	 * Any value that rounds to 0 unchecks and everything else checks: 0.4 gives off, 0.5 and -1
	 * give on. super.setSelected is needed because setSelected here only moves the highlight.
	 */
	public void newValue(float value)
	{
		disable_events = true;
		if(Math.round(value)==0)
		{
			super.setSelected(false);
			check_state = false;
		}
		else
		{
			super.setSelected(true);
			check_state = true;
		}
		super.revalidate();
		super.repaint();	
		disable_events = false;
	}
	
	public void callParameterEditor()
	{	
		CUiObjectParameterDialog dlg = new CUiObjectParameterDialog((JFrame)getRootPane().getParent(), parameter);
		Point p = getLocationOnScreen();
		// The dialog opens 100 px to the right of and 30 px above the box on screen.
		dlg.setLocation(p.x+100,p.y-30);
		dlg.setVisible(true);		
	}
	
	public void willDeleteObject()
	{
		// Listeners are removed so a deleted box no longer receives parameter updates.
		parameter.unregisterListeners();
	}		

	public void callUiEditor()
	{
		CUiObjectEinstellungenDialog dlg = new CUiObjectEinstellungenDialog((JFrame)getRootPane().getParent(), this);
		Point p = getLocationOnScreen();
		dlg.setLocation(p.x+100,p.y-30);
		dlg.setVisible(true);
	}

	private void jbInit() throws Exception {
		// Presses are passed to the parent panel's own listeners after shifting the point into
		// panel coordinates; a click at (5,5) on a box at (40,20) arrives as (45,25).
		this.addMouseListener(new java.awt.event.MouseAdapter()
		{
			public void mousePressed(MouseEvent e) 
			{
				Component c = (Component)e.getSource();
				CUiObjectPanel parent = (CUiObjectPanel)c.getParent();
				if(parent!=null)
				{
					MouseListener [] l = parent.getMouseListeners();
					e.translatePoint(c.getX(), c.getY());
					for(int i=0; i<l.length; i++)
		    		{
		    			l[i].mousePressed(e);
		    		}					
				}
			}
		});	
		// Drags are forwarded the same way, so the panel can move the box while the pointer is
		// over it.
		this.addMouseMotionListener(new MouseMotionAdapter()
		{
			public void mouseDragged(MouseEvent e) 
			{
				Component c = (Component)e.getSource();
				CUiObjectPanel parent = (CUiObjectPanel)c.getParent();
				if(parent!=null)
				{
					MouseMotionListener [] l = parent.getMouseMotionListeners();
					e.translatePoint(c.getX(), c.getY());
					for(int i=0; i<l.length; i++)
		    		{
		    			l[i].mouseDragged(e);
		    		}					
				}

			}
		});	
		this.addChangeListener(new javax.swing.event.ChangeListener() 
		{
			public void stateChanged(ChangeEvent e) 
			{
				this_stateChanged(e);
			}
		});
	}


	void this_stateChanged(ChangeEvent e) 
	{
		// The guard also stops re-entry, because super.setSelected in the cancel branch fires
		// another change event.
		if(!disable_events)
		{
			disable_events = true;
			if(super.isSelected()!=check_state)	
			{
				// check_state takes the new state before any dialog, so a cancel has to flip it
				// back.
				check_state = super.isSelected();
				boolean do_it = true;
				// nachfrage 1: generic confirmation, 2: confirmation text taken from the tooltip ("headline~body")
				if(nachfrage==1)
					do_it = JOptionPane.showConfirmDialog(this, l.s("Are you sure you want to change this setting ?")+"  :"+getText(), l.s("Warning"), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
				if(nachfrage==2)
				{
					// Tooltip markup becomes line breaks for the dialog: <br> gives one newline
					// and <p> gives a blank line.
					String s = i18nTooltip.getString().replaceAll("<br>","\n").replaceAll("<p>","\n\n");
					String sHeadline;
					String sBody;
					// A "~" splits the text into title and message, e.g. "Reset~Really reset?"
					// gives title "Reset" and body "Really reset?". A "~" at position 0 does not
					// split, and the whole text becomes the body under the default title.
					if(s.indexOf("~")>0) 
					{	
						sHeadline = s.substring(0,s.indexOf("~"));
						sBody = s.substring(s.indexOf("~")+1);
					}
					else
					{
						sBody = s;
						sHeadline = l.s("Warning");
					}
					// Unlike mode 1, this dialog is centred on CMainClass.frame rather than on the
					// box.
					do_it = JOptionPane.showConfirmDialog(CMainClass.frame, sBody, sHeadline, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;			
				}
				if(do_it)
				{
	    			if(!check_state)
	    				parameter.setValue(0.0);    				
	    			else
	    				parameter.setValue(1.0);
				}
				else
				{
					// Cancelled: the box goes back to its previous state.
					check_state = !check_state;
					// Restores the box to the previous state; disable_events is still raised, so
					// this change is not handled again.
					super.setSelected(check_state);
				}
			}
			disable_events = false;
		}	
	}

	public Ci18nString geti18nString() {	
		return i18nString;
	}

	public void seti18nString(Ci18nString i18nString) {
		this.i18nString = i18nString;		
		// The shown label follows the new string right away.
		setText(i18nString.getString());
	}


	/**
	 * id is ignored because there is only one value, nachfrage.
	 */
	public void setUiValue(int id, int value) {
		nachfrage = value;		
	}

	public int getUiValue(int id) {
		return nachfrage;
	}

	public int getUiValueCount() {
		return 1;
	}

	public String getUiValueName(int id) {
		return "Nachfrage?";
	}

	public void setUiFont(Font value) {
		this.setFont(value);		
	}

	public Font getUiFont() {
		return this.getFont();
	}

	public boolean getOpaque() {
		return isOpaque();
	}

	public void setOpaque(boolean opaque) {
		super.setOpaque(opaque);		
	}

	public Ci18nString geti18nTooltip() {
		return i18nTooltip;
	}

	public void seti18nTooltip(Ci18nString string) {
		i18nTooltip = string;	
		// The tooltip passes through createToolTipString here, the same way setXML does it.
		setToolTipText(Ci18nString.createToolTipString(i18nTooltip.getString())); 
	}
}
