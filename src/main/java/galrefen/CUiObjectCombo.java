/*
 * A combo box on the editable UI panel whose entries come from XML ITEM elements, each with a Name
 * and an integer Value, and which is bound to a CUiObjectParameter. Picking an entry writes its
 * Value to the parameter, and newValue(float) selects the entry whose Value matches an incoming
 * parameter value. When channel_selector is 1, each label also lists the channels whose parameters
 * currently hold that Value, and the object listens to those channel parameters so it can rebuild
 * the labels when they change. getXML and setXML save and restore layout, colour, font, tooltip,
 * settings, items and the parameter binding. Mouse presses and drags are passed to the parent
 * panel.
 */
package galrefen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFrame;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public class CUiObjectCombo extends JComboBox implements UiObject, IUiObjectEinstellungenItems, IUiObjectEinstellungenFont, IUiObjectEinstellungenTooltip, ValueChangeListener, IUiObjectEinstellungenValue {
	
	/**
	 * Editor selection highlight, returned by isSelected instead of any combo state.
	 */
	private boolean selected = false;
	private boolean edit_mode = false;
	private CUiObjectParameter parameter;
	/**
	 * Raised while code changes the entries or the selection, so this_actionPerformed does not
	 * write those changes to the parameter.
	 */
	private boolean disable_events=false;
	/**
	 * The ITEM elements in the same order as the combo entries, so an entry index is also an index
	 * into this vector.
	 */
	private Vector items= new Vector();
	Ci18nString i18nTooltip = new Ci18nString();
	
	/**
	 * 1 makes this a channel selector with extended labels; 0 gives a plain list.
	 */
	private int channel_selector = 0;
	/**
	 * Parallel to channel_names: the parameter id at index i belongs to the name at index i, so
	 * both arrays must keep the same length.
	 */
	private int [] channel_parameter = {210,211,212,213,214,215,216,236, 239};
	private String [] channel_names = {"Collective", "Aileron", "Elevator", "Tail", "ESC", "AUX", "AUX2", "Throttle", "Preset"};
	
	/**
	 * A 3 px left inset and no other padding.
	 */
	public Insets getInsets() 
	{
		return new Insets(0,3,0,0);
		
	}
	public CUiObjectCombo()
	{
	
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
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
		// Unlike the check box, the combo stays enabled in edit mode.
		repaint();
	}
	
	public IXMLElement getXML()
	{
		IXMLElement XMLUi = new XMLElement("UI_OBJECT");
		XMLUi.setAttribute("Type", "Combo");

		IXMLElement XMLPosition = new XMLElement("POSITION");
		XMLPosition.setAttribute("x",  getBounds().x+"");
		XMLPosition.setAttribute("y",  getBounds().y+"");	
		XMLPosition.setAttribute("Width",  getBounds().width+"");
		XMLPosition.setAttribute("Height",  getBounds().height+"");				
		XMLUi.addChild(XMLPosition);
			
		IXMLElement XMLColor = new XMLElement("COLOR");
		XMLColor.setAttribute("rgb", "#"+Integer.toHexString(getBackground().getRGB()).substring(2));			
		XMLUi.addChild(XMLColor);	
		
		IXMLElement XMLFont = new XMLElement("FONT");	
		XMLFont.setAttribute("Name",getFont().getName()+"");	
		XMLFont.setAttribute("Style",getFont().getStyle()+"");	
		XMLFont.setAttribute("Size",getFont().getSize()+"");	
		XMLUi.addChild(XMLFont);	
		
		IXMLElement XMLTooltip = new XMLElement("TOOLTIP");
		XMLTooltip.setAttribute("Value", i18nTooltip.getDefaultString());
		i18nTooltip.adaptXML(XMLTooltip);		
		XMLUi.addChild(XMLTooltip);		
				
		IXMLElement XMLSettings = new XMLElement("SETTINGS");
		XMLSettings.setAttribute("ChannelSelector",channel_selector+"");	
		XMLUi.addChild(XMLSettings);	

		
		IXMLElement XMLItems = new XMLElement("ITEMS");
		// Each stored ITEM element is written back under ITEMS in entry order.
		for(int i=0; i<items.size(); i++)
		{
			IXMLElement XMLItem =(IXMLElement) items.get(i);
			XMLItems.addChild(XMLItem);	
		}
		XMLUi.addChild(XMLItems);

		// Child components that are not UiObject fail the cast and are skipped.
		Component s [] = getComponents();
		for(int i=0; i<s.length; i++)
			try{
				XMLUi.addChild(((UiObject)s[i]).getXML());
			}catch(Exception e){}	
		
      XMLUi.addChild(parameter.getXML());
		
      return XMLUi;
	}	
	
	public void setImage(String path)
	{
		
	}	
	
	/**
	 * SETTINGS is read first because setUiItems builds the labels according to channel_selector.
	 */
	public void setXML(IXMLElement xml)
	{
		try {
			IXMLElement XMLSettings = xml.getFirstChildNamed("SETTINGS");
			channel_selector  =  XMLSettings.getAttribute("ChannelSelector",0);
		}catch(Exception e)
		{
			
		}		
		
		
		try {
			IXMLElement XMLPosition = xml.getFirstChildNamed("POSITION");
			setBounds(XMLPosition.getAttribute("x",0), XMLPosition.getAttribute("y",0), XMLPosition.getAttribute("Width",100), XMLPosition.getAttribute("Height",100));	
		}catch(Exception e)
		{}
			
		try {
			IXMLElement XMLColor = xml.getFirstChildNamed("COLOR");
			// A missing rgb attribute falls back to black.
			setBackground(Color.decode(XMLColor.getAttribute("rgb","#000000")));
		}catch(Exception e)
		{}
	

		// Only a NumberFormatException is caught in this block; if ITEMS is missing, the combo is
		// left with no entries.
		try {
			removeAllItems();
			Vector myitems = new Vector();
			IXMLElement XMLItems = xml.getFirstChildNamed("ITEMS");
	    	if(XMLItems!=null)
			{		
				for(int i=0; i<XMLItems.getChildrenCount(); i++)
				{
					XMLItems.getChildAtIndex(i);					
					myitems.add(XMLItems.getChildAtIndex(i));					
				}
				setUiItems(0, myitems);
			}
		}catch(NumberFormatException e)
		{}
			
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
			// The new parameter is built before the old one is unregistered, so if building it
			// throws, the old binding stays in place and registered.
			CUiObjectParameter p = new CUiObjectParameter(this, XMLParameter);
			parameter.unregisterListeners();
			parameter = p;
	    }catch(Exception e)
	    {}		
		parameter.setInitialValue();
		
	}
	
	
	private void jbInit() throws Exception {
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
		this.setEnabled(true);
		this.addActionListener(new java.awt.event.ActionListener() 
		{
			public void actionPerformed(ActionEvent e) {
				this_actionPerformed(e);
			}
		});	
		// A default parameter exists from construction on, so parameter is set before setXML runs.
		parameter = new CUiObjectParameter(this, 99);
		// This object registers as a change listener on every channel parameter that exists, so
		// channel-selector labels can follow their values.
		for(int mp=0; mp<channel_parameter.length; mp++)
		{
			CParameter p =CParameter.getParameterFromId(channel_parameter[mp]);
			if(p!=null)
				p.addChangeListener(this, 99);
		}
	}
	
	void this_actionPerformed(ActionEvent e) {
		if(!disable_events)
		{
			int val = getSelectedIndex();	
			// getSelectedIndex is -1 when nothing is selected, and the range check keeps the index
			// inside the items vector.
			if(val>=0 && val<items.size())
			{
				int value = ((IXMLElement)items.get(val)).getAttribute("Value",0);			
				parameter.setValue(value);
			}
		}
	}	

	/**
	 * The value is rounded and matched against each item's Value: 2.6 selects the item with Value
	 * 3. If nothing matches, the selection is unchanged; if several match, the last one wins.
	 */
	public void newValue(float value)
	{
    	disable_events = true;		
    	for(int i=0; i<items.size(); i++)
    		if(Math.round(value) == ((IXMLElement)items.get(i)).getAttribute("Value",0))
    			setSelectedIndex(i);
		revalidate();
		repaint();
    	disable_events = false;		
	}	
	
	public void callParameterEditor()
	{	
		CUiObjectParameterDialog dlg = new CUiObjectParameterDialog((JFrame)getRootPane().getParent(), parameter);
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
		CUiObjectEinstellungenDialog dlg = new CUiObjectEinstellungenDialog((JFrame)getRootPane().getParent(), this);
		Point p = getLocationOnScreen();
		dlg.setLocation(p.x+100,p.y-30);
		dlg.setVisible(true);
	}
	
	public void setUiItems(int id, Vector items)
	{
	
		// The selected index is kept so it can be restored after the rebuild, but only while it
		// still fits the new entry count.
		int sel = getSelectedIndex();
		this.items = items;
		// After removeAllItems the selected index is -1, so any action event it fires writes
		// nothing, even though the guard is not raised yet.
		removeAllItems();
    	disable_events = true;
		for(int i=0; i<items.size(); i++)
		{
			IXMLElement XMLItem =(IXMLElement) items.get(i);
			if(channel_selector==1)
			{
				// append the names of all channels currently assigned to this value
				int  m_value = XMLItem.getAttribute("Value", 0);
				String str = XMLItem.getAttribute("Name", "");
				// Only non-negative values get channel names: an item "Pos 3" with Value 3, while
				// parameters 210 and 236 both hold 3, becomes "Pos 3 | Collective | Throttle" with
				// translated names.
				if(m_value>=0)
				{
					for(int mp=0; mp<channel_parameter.length; mp++)
					{
						CParameter p =CParameter.getParameterFromId(channel_parameter[mp]);
						if(p!=null && p.value==m_value)
							str+=" | "+l.s(channel_names[mp]);
					}
				}
				addItem(new Ci18nString(XMLItem, str));
			}
			else
				addItem(new Ci18nString(XMLItem, XMLItem.getAttribute("Name", "")));
		}
		if(sel>=0 && sel < getItemCount())
			setSelectedIndex(sel);
    	disable_events = false;
		
	}

	/**
	 * Returns the stored vector itself, the same one getXML writes out.
	 */
	public Vector getUiItems(int id) {	
		return items;
	}

	public int getUiItemsCount() {	
		return 1;
	}

	public String getUiItemsName(int id) {
		return l.s("List of Values");
	}
	public void setUiFont(Font value) {
		this.setFont(value);		
	}

	public Font getUiFont() {
		return this.getFont();
	}
	public Ci18nString geti18nTooltip() {
		return i18nTooltip;
	}

	public void seti18nTooltip(Ci18nString string) {
		i18nTooltip = string;	
		setToolTipText(Ci18nString.createToolTipString(i18nTooltip.getString())); 
	}
// ValueChangeListener
	public void newValue(CAdjustment adjustment) {		
		// Called when a watched channel parameter changes; the labels are rebuilt from the current
		// items unless the combo is changing itself.
		if(!disable_events)
			setUiItems(0, items);
	}
	public void setUiValue(int id, int value) {
		// A changed mode only shows in the labels at the next setUiItems.
		channel_selector = value;
	}

	public int getUiValue(int id) {
		return channel_selector;
	}

	public int getUiValueCount() {
		return 1;
	}

	public String getUiValueName(int id) {
		return "Is a Channel Selector";
	}

}
