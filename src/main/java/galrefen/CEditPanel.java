/*
 * A Swing panel that works as a layout editor for UiObject components. start_edit attaches a press
 * listener and a drag listener. A right press opens a context menu that can copy, paste, delete,
 * open an object's editors or create a new object at the click point. A left press selects the
 * object under the pointer and records whether the drag will move it or resize it from its
 * bottom-right corner; panel_mouseDragged then applies that change using the offsets stored at the
 * press. setXML rebuilds the children from UI_OBJECT elements through createObject, and getXML
 * writes them back under a PANEL element.
 */
package galrefen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public class CEditPanel	extends JPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Static, so XML copied in one panel can be pasted into any other panel of this class; it
	 * stays null until the first copy, and paste does nothing while it is null.
	 */
	public static IXMLElement XMLClip = null;			// external reference to Clipboard-Object

	// ****************************************************************
	// Data

	private UiObject active_component = null;

	/**
	 * In move mode this holds the distance from the component's top-left corner to the press
	 * point; in resize mode it holds the distance from the press point to the bottom-right corner.
	 */
	private int x_offset = 0;			// Mouse - Drag Offset
	private int y_offset = 0;
	
	/**
	 * Records whether the listeners are attached, so setEditMode adds or removes them only when
	 * the mode really changes and never registers them twice.
	 */
	private boolean edit_mod = false;

	// ****************************************************************

	private boolean selected = false;
	
	// ****************************************************************

	public CEditPanel()
	{
		myInstance = this;

		// Both listeners are created once and kept in fields, so stop_edit removes the same
		// instances that start_edit added.
		pressListener = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				panel_mousePressed(e);
			}
		};
		dragListener = new MouseMotionListener() {
			public void mouseDragged(MouseEvent e) {
				panel_mouseDragged(e);
			}
			public void mouseMoved(MouseEvent e) {
			}
		};
	}

	// ****************************************************************
	// ****************************************************************
	// Edit - Funktionen

	public void start_edit() {
		this.addMouseListener(pressListener);
		this.addMouseMotionListener(dragListener);
	}
	public void stop_edit() {
		this.removeMouseListener(pressListener);
		this.removeMouseMotionListener(dragListener);
	}


	/**
	 * Clears the previous selection first, so at most one object is selected after any press.
	 * findComponentAt returns the deepest component under the point. When that is the panel itself
	 * or some other non-UiObject, the cast throws and the catch leaves active_component null.
	 */
	public void activate(MouseEvent e) {
		if (active_component!=null) { active_component.setSelected(false); active_component=null; }


		try {
			active_component = (UiObject)findComponentAt(e.getX(), e.getY());
			// isInstance is false for null as well, so a miss always ends with active_component
			// null.
			if (UiObject.class.isInstance(active_component)==true) {
				active_component.setSelected(true);
			} else {
				active_component = null;
			}
		} catch(Exception ex) { active_component=null; }

	}

	// ****************************************************************
	int mouse_click_x=0;
	/**
	 * The right-click point is kept in fields because the paste and "Neu" actions run later, after
	 * the menu closes, when the original event is gone.
	 */
	int mouse_click_y=0;
	JPanel myInstance;
	MouseAdapter pressListener = null;
	MouseMotionListener dragListener = null;


	/**
	 * The right and left button cases are separate ifs, so each is checked on every press.
	 */
	public void panel_mousePressed(MouseEvent e) {
		
		// right click
		if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) 
		{
			mouse_click_x = e.getX();
			mouse_click_y = e.getY();

			activate(e);

		    // The menu is built again on every right press. Its action listeners read
		    // active_component, which activate has just set for this click.
		    JPopupMenu pm = new JPopupMenu("Context popup");

		    JMenuItem pmenuCopy = new JMenuItem("xxxx      Kopieren");
		    pmenuCopy.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Stores the result of CXMLHelper.duplicateXML on the selected object's XML as
					// the shared clipboard; with no object under the click, nothing is stored.
					if (active_component != null)
						XMLClip = CXMLHelper.duplicateXML(active_component.getXML());
				}});

		    JMenuItem pmenuPaste = new JMenuItem("Einf\u00fcgen");
		    pmenuPaste.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) 
				{
					// With an empty clipboard, or an unknown Type, there is nothing to paste.
					if (XMLClip == null) return;
					// createObject already adds the object to this panel and applies the XML. The
					// setLocation that follows runs after that, so the click point wins over any
					// position in the XML.
					UiObject o = createObject(myInstance, XMLClip);
					if (o == null) return;
					o.setEditMode(true);
					((Component)o).setLocation(mouse_click_x, mouse_click_y);
					self_repaint();
				}});

		    
		    pm.add(pmenuCopy);
		    pm.add(pmenuPaste);
		    pm.addSeparator();
			JMenuItem pmenuDel = new JMenuItem("L\u00f6schen");
			pm.add(pmenuDel);
			pmenuDel.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) 
				{
					// Without an object under the right-click point there is nothing to delete.
					if (active_component == null) return;
					// remove_active needs a non-null active_component, which the check above
					// ensures.
					remove_active();
					self_repaint();
				}
			});

			pm.addSeparator();

		    JMenuItem pmenuParam = new JMenuItem("Berechnung ...");
		    pm.add(pmenuParam);
		    pmenuParam.addActionListener(new ActionListener() {
				// Reached with no object under the click, active_component is null and nothing opens.
				public void actionPerformed(ActionEvent e) 
				{	if (active_component != null) active_component.callParameterEditor();}
		    });			

		    JMenuItem pmenuSetting = new JMenuItem("Einstellungen ...");
		    pm.add(pmenuSetting);
		    pmenuSetting.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) 
				{	if (active_component != null) active_component.callUiEditor();}
		    });			



			JMenu neuMenu = new JMenu("Neu");
			pm.add(neuMenu);

			JMenuItem mSchieber = new JMenuItem("Schieber");
			neuMenu.add(mSchieber);
			mSchieber.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) 
				{
					// Each "Neu" item follows the same steps: create the object, switch it to edit
					// mode, place it at the click point with a default size, add it and refresh.
					// Slider gets 100x40, Panel 150x150 and the others 100x30.
					UiObject o = new CUiObjectSlider();
					o.setEditMode(true);
					
					((Component)o).setLocation(mouse_click_x, mouse_click_y);
					((Component)o).setSize(100, 40);
					
					add((Component)o);
					self_repaint();
				}
			});

			JMenuItem mButton = new JMenuItem("Button");
			neuMenu.add(mButton);
			mButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) 
				{
					UiObject o = new CUiObjectButton();
					o.setEditMode(true);
					
					((Component)o).setLocation(mouse_click_x, mouse_click_y);
					((Component)o).setSize(100, 30);
					
					add((Component)o);
					self_repaint();
				}
			});

			JMenuItem mLabel = new JMenuItem("Label");
			neuMenu.add(mLabel);
			mLabel.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) 
				{
					UiObject o = new CUiObjectLabel();
					o.setEditMode(true);
					
					((Component)o).setLocation(mouse_click_x, mouse_click_y);
					((Component)o).setSize(100, 30);
					
					add((Component)o);
					
					self_repaint();
				}
			});


			JMenuItem mGauge = new JMenuItem("Gauge");
			neuMenu.add(mGauge);
			mGauge.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) 
				{
					UiObject o = new CUiObjectGauge();	o.setEditMode(true);
					((Component)o).setLocation(mouse_click_x, mouse_click_y);
					((Component)o).setSize(100, 30);
					add((Component)o);
					self_repaint();
				}
			});

			JMenuItem mTransient = new JMenuItem("Transient");
			neuMenu.add(mTransient);
			mTransient.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) 
				{
					UiObject o = new CUiObjectTransient();	o.setEditMode(true);
					((Component)o).setLocation(mouse_click_x, mouse_click_y);
					((Component)o).setSize(100, 30);
					add((Component)o);
					self_repaint();
				}
			});

			JMenuItem mFft = new JMenuItem("Fft");
			neuMenu.add(mFft);
			mFft.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) 
				{
					UiObject o = new CUiObjectFft();	o.setEditMode(true);
					((Component)o).setLocation(mouse_click_x, mouse_click_y);
					((Component)o).setSize(100, 30);
					add((Component)o);
					self_repaint();
				}
			});

			JMenuItem mFftLocal = new JMenuItem("FftLocal");
			neuMenu.add(mFftLocal);
			mFftLocal.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) 
				{
					UiObject o = new CUiObjectFftLocal();	o.setEditMode(true);
					((Component)o).setLocation(mouse_click_x, mouse_click_y);
					((Component)o).setSize(100, 30);
					add((Component)o);
					self_repaint();
				}
			});

			JMenuItem mPanel = new JMenuItem("Panel");
			neuMenu.add(mPanel);
			mPanel.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) 
				{
					UiObject o = new CUiObjectPanel();	o.setEditMode(true);
					((Component)o).setLocation(mouse_click_x, mouse_click_y);
					((Component)o).setSize(150,150);
					add((Component)o);
					self_repaint();
				}
			});

		    // Show
			pm.show(this,e.getX()-20, e.getY()-5);
		}
	    
	    
		// Linke - Taste (Punkt anklicken)
		if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {

			// A left press selects the object and decides the drag mode. A press on empty space
			// leaves active_component null, so later drags do nothing.
			activate(e);
			// Wenn was gefunden
			if (active_component != null)
			{
				// Pos of Mouse in relation to Component
				if ((e.getX() - ((Component)active_component).getBounds().x > ((Component)active_component).getBounds().width-30) && (e.getY() - ((Component)active_component).getBounds().y > ((Component)active_component).getBounds().height-15) )
				{
					// The resize zone is the bottom-right 30x15 pixels of the object. Example:
					// bounds x=50, y=20, w=100, h=30 and a press at (140,45) give 90>70 and 25>15,
					// so the mode is resize, with x_offset=100-90=10 and y_offset=30-25=5.
					edit_mode=2;

					x_offset =   ((Component)active_component).getBounds().width-   (e.getX() - ((Component)active_component).getBounds().x);
					y_offset =   ((Component)active_component).getBounds().height- (e.getY() - ((Component)active_component).getBounds().y);
				}
				else
				{
					edit_mode=1;

					// Move mode example: with the same bounds, a press at (60,25) gives offsets 10
					// and 5, so the grab point stays under the pointer.
					x_offset = e.getX() - ((Component)active_component).getBounds().x;
					y_offset = e.getY() - ((Component)active_component).getBounds().y;
				}
			}
		}

	}


	public void self_repaint()
	{
		// revalidate comes before repaint so the layout takes account of added or removed children
		// before the panel is redrawn.
		revalidate();
		repaint();
	}

	public void remove_active()
	{
		// willDeleteObject is called while the object is still in the panel, before it is removed.
		active_component.willDeleteObject();
		remove((Component)active_component);						// Objekt aus dem Panel entfernen
	}

	
	// Drag-Modus: 1 = verschieben, 2 = Groesse aendern
	int edit_mode = 0;

	/**
	 * Only left-button drags act. Move example: with offsets 10 and 5, a drag to (200,100) sets
	 * the location to (190,95) and keeps the size. Resize example: bounds at (50,20) with offsets
	 * 10 and 5 and a drag to (160,60) give width 160-50+10=120 and height 60-20+5=45.
	 */
	public void panel_mouseDragged(MouseEvent e) {
		// Linke - Taste istgedrückt
		if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {

			if (active_component != null) {

				// Verschieben
				if (edit_mode==1) ((Component)active_component).setBounds(e.getX() - x_offset, e.getY() - y_offset, ((Component)active_component).getBounds().width, ((Component)active_component).getBounds().height);
				// Groesse aendern
				if (edit_mode==2) {
						((Component)active_component).setBounds(((Component)active_component).getBounds().x, ((Component)active_component).getBounds().y, e.getX() - ((Component)active_component).getBounds().x + x_offset, e.getY() - ((Component)active_component).getBounds().y + y_offset);
					}
			}
		}
	}
	
	/**
	 * Erzeugt zu einem Clipboard-XML ein Object anhand des
	 * 'Type'-Attributs und fuegt es in 'base' ein
	 * @param base : Panel, in das das Object eingefuegt wird
	 * @param XMLObject : Clipboard-XML
	 * @return UiObject : pointer auf initialisiertes SubObject, oder null bei unbekanntem Typ
	 */
	public static UiObject createObject(JPanel base, IXMLElement XMLObject)
	{
		// Every check runs and a later match overwrites an earlier one. A missing Type reads as an
		// empty string and, like any unknown type, leaves o null, so nothing is added and null is
		// returned.
		UiObject o = null;
		if (XMLObject.getAttribute("Type","").equals("Panel")) { o = new CUiObjectPanel(); }
		if (XMLObject.getAttribute("Type","").equals("Label")) { o = new CUiObjectLabel(); }
		if (XMLObject.getAttribute("Type","").equals("Gauge")) { o = new CUiObjectGauge(); }
		if (XMLObject.getAttribute("Type","").equals("Slider")) { o = new CUiObjectSlider(); }
		if (XMLObject.getAttribute("Type","").equals("Button")) { o = new CUiObjectButton(); }
		if (XMLObject.getAttribute("Type","").equals("Panel")) { o = new CUiObjectPanel(); }
		if (XMLObject.getAttribute("Type","").equals("Bar")) { o = new CUiObjectBar(); }
		if (XMLObject.getAttribute("Type","").equals("Transient")) { o = new CUiObjectTransient(); }
		if (XMLObject.getAttribute("Type","").equals("Fft")) { o = new CUiObjectFft(); }
		if (XMLObject.getAttribute("Type","").equals("FftLocal")) { o = new CUiObjectFftLocal(); }
		if (XMLObject.getAttribute("Type","").equals("Check")) { o = new CUiObjectCheck(); }
		if (XMLObject.getAttribute("Type","").equals("TsView")) { o = new CUiObjectTsView(); }
		if (XMLObject.getAttribute("Type","").equals("Field")) { o = new CUiObjectField(); }
		if (XMLObject.getAttribute("Type","").equals("MultiField")) { o = new CUiObjectMultilineField(); }

		if (XMLObject.getAttribute("Type","").equals("Kurve")) { o = new CUiObjectKurve(); }
		if (XMLObject.getAttribute("Type","").equals("Gaskurve")) { o = new CUiObjectGaskurve(); }
		
		if (XMLObject.getAttribute("Type","").equals("Line")) { o = new CUiObjectLine(); }
		if (XMLObject.getAttribute("Type","").equals("Graph")) { o = new CUiObjectGraph(); }
		if (XMLObject.getAttribute("Type","").equals("Winkel")) { o = new CUiObjectWinkel(); }
		if (XMLObject.getAttribute("Type","").equals("GraphXY")) { o = new CUiObjectXY(); }
		if (XMLObject.getAttribute("Type","").equals("Combo")) { o = new CUiObjectCombo(); }
		if (XMLObject.getAttribute("Type","").equals("SwitchImage")) { o = new CUiObjectSwitchImage(); }
		
		// The object is added to base before its XML is applied.
		if (o!=null) {
			base.add((Component)o);
			o.setXML(XMLObject);
		}
		
		return o;
	}

	/**
	 * Entfernt alle Objekte und erzeugt die UI_OBJECT-Kinder des XML neu
	 * @param xml : Panel-XML
	 */
	
	public void setXML(IXMLElement xml) 
	{
		// removeAll comes first, so each call replaces the panel's contents. Only children named
		// UI_OBJECT (case-insensitive) are built; other elements are ignored.
		removeAll();

		// alle untergeordneten UI_OBJECTS erzeugen
		for (int i = 0; i < xml.getChildrenCount(); i++) {
			IXMLElement XMLChild = xml.getChildAtIndex(i);

			if (XMLChild.getName().equalsIgnoreCase("UI_OBJECT")) {
				createObject(this, XMLChild);
			}
		}
	}
	
	/**
	 * When selected, a blue border is drawn, with a filled 30x15 square in the bottom-right
	 * corner. Its size matches the resize zone that panel_mousePressed tests.
	 */
	@Override
	public void paint(Graphics g)
	{
		super.paint(g);
		if (selected) {
	        Dimension d = this.getSize();

	        g.setColor(Color.blue);
            g.drawRect(0,0, d.width-1,d.height-1);
            g.fillRect(d.width-30,d.height-15, 30,15);
		}
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Listeners are toggled only when the mode changes, but every child is always set to the new
	 * mode. The cast expects every child to be a UiObject.
	 */
	public void setEditMode(boolean edit_mode)
	{
		if (edit_mod!=edit_mode)
		{
			if (edit_mode) { start_edit(); }
			else           {  stop_edit(); }
		}
		
		for (int i=0; i<getComponentCount(); i++)
		{
			{
				UiObject obj = (UiObject)getComponent(i);
				obj.setEditMode(edit_mode);
			}
		}
		edit_mod = edit_mode;
		repaint();
		
	}

	// ****************************************************************
	// ****************************************************************

	IXMLElement getXML()
	{
		// Children that are not UiObjects, or whose getXML throws, are skipped by the empty catch,
		// so the result may hold fewer entries than there are components.
		IXMLElement XMLPanel = new XMLElement("PANEL");

		Component[] s = this.getComponents();

		for (int i = 0; i < s.length; i++)
		{
			try { XMLPanel.addChild( ((UiObject) s[i]).getXML() );
			} catch(Exception e) {}
		}

		return XMLPanel;
	}


}
