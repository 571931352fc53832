package galrefen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JFrame;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/**
 * A panel of UI objects that is itself a UI object: one per tab of the main frame, or nested in
 * another panel ("Neu > Panel", Type="Panel").
 */
public class CUiObjectPanel extends CEditPanel implements UiObject,
		IUiObjectEinstellungenBorderMode, IUiObjectEinstellungenOpaque
{
	/**
	 * Every nested panel is itself a UiObject, so the panel holds a tree of objects that getXML
	 * and setXML walk recursively.
	 */
	private static final long serialVersionUID = 1L;

	/** Ob das Object in einer Selection ist */
	private boolean selected = false;
	/** Ob das Object im Edit Mode ist */
	private boolean edit_mode = false;
	/** Border Modus des Panels: 0 keiner, 1 Linie, 2 Bevel */
	private int border_mode = 0;
	/** Name des Panels (Titel des Tabs) */
	private Ci18nString i18nName = new Ci18nString("Neu");
	/** Pfad des Tab-Icons, relativ zu home_path */
	private String icon_path = "";
	/** Panel wurde aus einem Plugin geladen und wird nicht in die config gespeichert */
	private boolean is_plugin = false;
	/** Ein Druck auf den eigenen Hintergrund wurde an das uebergeordnete Panel weitergegeben */
	private boolean forward_drag = false;

	public CUiObjectPanel()
	{
		super();
		// A null layout keeps every child at the bounds read from its POSITION element.
		setLayout(null);
	}

	// ****************************************************************
	// Maus

	/**
	 * A press on the panel's own background cannot select the panel in itself (see
	 * findComponentAt). In a nested panel a left press there is passed on to the parent panel, which
	 * selects, moves and resizes this panel; a right press is passed on only while this panel is
	 * selected there (its copy, delete and settings menu), otherwise the panel's own menu opens so
	 * objects can be added into it.
	 */
	public void panel_mousePressed(MouseEvent e)
	{
		// Cleared on every press, so a drag is only forwarded when its press was forwarded.
		forward_drag = false;
		if (e.getSource() == this && getParent() instanceof CUiObjectPanel)
		{
			// BUTTON3 is the right mouse button.
			boolean right = (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0;
			if (!right || selected)
			{
				forward_drag = !right;
				CUiObjectPanel parent = (CUiObjectPanel) getParent();
				MouseListener l[] = parent.getMouseListeners();
				// The same event object goes to every parent listener, shifted into the parent's
				// coordinates: a press at (5,5) in a panel placed at (40,60) becomes (45,65).
				e.translatePoint(getX(), getY());
				for (int i = 0; i < l.length; i++)
				{
					l[i].mousePressed(e);
				}
				return;
			}
		}
		// Presses on children, presses in a tab panel and unforwarded right presses get the normal
		// CEditPanel handling.
		super.panel_mousePressed(e);
	}

	public void panel_mouseDragged(MouseEvent e)
	{
		if (forward_drag && e.getSource() == this && getParent() instanceof CUiObjectPanel)
		{
			CUiObjectPanel parent = (CUiObjectPanel) getParent();
			MouseMotionListener l[] = parent.getMouseMotionListeners();
			// Each drag is shifted by this panel's position, as the press was.
			e.translatePoint(getX(), getY());
			for (int i = 0; i < l.length; i++)
			{
				l[i].mouseDragged(e);
			}
			return;
		}
		super.panel_mouseDragged(e);
	}

	/**
	 * The hit test of CEditPanel.activate: on the background the panel would find itself, so it
	 * reports nothing there and never selects (or deletes) itself.
	 */
	public Component findComponentAt(int x, int y)
	{
		Component c = super.findComponentAt(x, y);
		if (c == this)
			return null;
		return c;
	}

	/**
	 * After loading no object is active: selection marks are cleared and the panel redrawn.
	 */
	public void reselect_active()
	{
		for (int i = 0; i < getComponentCount(); i++)
		{
			if (getComponent(i) instanceof UiObject)
				((UiObject) getComponent(i)).setSelected(false);
		}
		self_repaint();
	}

	// ****************************************************************
	// Zeichnen

	public void paint(Graphics g)
	{
		super.paint(g);
		// Like the other objects, a nested panel shows its frame and the resize corner in edit
		// mode; the tab panel itself is never selected or resized.
		if (edit_mode && getParent() instanceof CUiObjectPanel)
		{
			Dimension d = getSize();
			if (selected)
				g.setColor(Color.blue);
			else
				g.setColor(Color.gray);
			g.drawRect(0, 0, d.width - 1, d.height - 1);
			g.fillRect(d.width - 30, d.height - 15, 30, 15);
		}
	}

	// ****************************************************************
	// UiObject

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
		repaint();
	}

	public void setEditMode(boolean edit_mode)
	{
		// CEditPanel is switched first, then the local flag that paint reads.
		super.setEditMode(edit_mode);
		this.edit_mode = edit_mode;
		repaint();
	}

	/**
	 * Writes UI_OBJECT Type="Panel" with the panel's settings and all its objects. The main frame
	 * adds Name (the tab title), Width and Height for a tab; Text keeps the untranslated name.
	 */
	public IXMLElement getXML()
	{
		IXMLElement XMLUi = new XMLElement("UI_OBJECT");
		XMLUi.setAttribute("Type", "Panel");
		XMLUi.setAttribute("Name", i18nName.getDefaultString());
		i18nName.adaptXML(XMLUi);
		// The Icon attribute is left out when there is no icon; setXML then reads it back as "".
		if (icon_path.length() > 0)
			XMLUi.setAttribute("Icon", icon_path);
		// isPlugin is only written when true; setXML treats a missing attribute as false.
		if (is_plugin)
			XMLUi.setAttribute("isPlugin", "True");

		IXMLElement XMLPosition = new XMLElement("POSITION");
		XMLPosition.setAttribute("x", getBounds().x + "");
		XMLPosition.setAttribute("y", getBounds().y + "");
		XMLPosition.setAttribute("Width", getBounds().width + "");
		XMLPosition.setAttribute("Height", getBounds().height + "");
		XMLUi.addChild(XMLPosition);

		IXMLElement XMLColor = new XMLElement("COLOR");
		// The top hex byte is alpha and is cut off, leaving RRGGBB.
		XMLColor.setAttribute("rgb", "#" + Integer.toHexString(getBackground().getRGB()).substring(2));
		XMLColor.setAttribute("Opaque", isOpaque() ? "True" : "False");
		XMLUi.addChild(XMLColor);

		IXMLElement XMLSettings = new XMLElement("SETTINGS");
		XMLSettings.setAttribute("Border", "" + border_mode);
		XMLUi.addChild(XMLSettings);

		// Die Objekte des Panels
		Component[] s = getComponents();
		for (int i = 0; i < s.length; i++)
		{
			// Children that are not UiObject or fail to export are left out silently.
			try { XMLUi.addChild(((UiObject) s[i]).getXML());
			} catch (Exception e) {}
		}

		return XMLUi;
	}

	/**
	 * Creates the UI_OBJECT children (CEditPanel.setXML), then reads the panel's own settings; each
	 * section is optional.
	 */
	public void setXML(IXMLElement xml)
	{
		// Children are created before the panel's own attributes and sections are read.
		super.setXML(xml);

		// Without a Name attribute the current default name is kept, "Neu" for a new panel.
		i18nName = new Ci18nString(xml, xml.getAttribute("Name", i18nName.getDefaultString()));
		icon_path = xml.getAttribute("Icon", "");
		is_plugin = xml.getAttribute("isPlugin", "").equalsIgnoreCase("True");

		// Position (nested panels; a tab's size comes from Width/Height in the main frame)
		try {
			IXMLElement XMLPosition = xml.getFirstChildNamed("POSITION");
			setBounds(XMLPosition.getAttribute("x", 0),
					XMLPosition.getAttribute("y", 0),
					XMLPosition.getAttribute("Width", 100),
					XMLPosition.getAttribute("Height", 100));
		} catch (Exception e) {}

		// Color
		try {
			IXMLElement XMLColor = xml.getFirstChildNamed("COLOR");
			// Without an rgb attribute the background stays unchanged.
			if (XMLColor.hasAttribute("rgb"))
				setBackground(Color.decode(XMLColor.getAttribute("rgb", "")));
			// A missing Opaque attribute means opaque here, unlike the multiline field, where it
			// means transparent.
			setOpaque(XMLColor.getAttribute("Opaque", "True").equalsIgnoreCase("True"));
		} catch (Exception e) {}

		// Settings
		try {
			IXMLElement XMLSettings = xml.getFirstChildNamed("SETTINGS");
			setBorderMode(XMLSettings.getAttribute("Border", 0));
		} catch (Exception e) {}
	}

	/**
	 * A panel shows no value of its own.
	 */
	public void newValue(float f)
	{
	}

	/**
	 * Every object of the panel releases its parameters.
	 */
	public void willDeleteObject()
	{
		// A nested panel passes the call on to its own objects, so the whole tree releases its
		// parameters.
		for (int i = 0; i < getComponentCount(); i++)
		{
			if (getComponent(i) instanceof UiObject)
				((UiObject) getComponent(i)).willDeleteObject();
		}
	}

	/**
	 * A panel has no parameter, so there is nothing to calculate.
	 */
	public void callParameterEditor()
	{
	}

	public void callUiEditor()
	{
		CUiObjectEinstellungenDialog dlg = new CUiObjectEinstellungenDialog((JFrame) getRootPane().getParent(), this);
		Point p = getLocationOnScreen();
		dlg.setLocation(p.x + 100, p.y - 30);
		dlg.setVisible(true);
	}

	// ****************************************************************
	// Name und Icon (Tab)

	public Ci18nString getI18nName()
	{
		return i18nName;
	}

	public void setI18nName(Ci18nString name)
	{
		i18nName = name;
	}

	public String getIconImagePath()
	{
		return icon_path;
	}

	public void setIconImagePath(String path)
	{
		icon_path = path;
	}

	// ****************************************************************
	// Einstellungen

	public void setBorderMode(int border)
	{
		border_mode = border;
		// Values other than 0, 1 and 2 are stored but leave the current border unchanged.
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
		// Repaints so the new border shows at once, also in edit mode.
		repaint();
	}

	public int getBorderMode()
	{
		return border_mode;
	}

	public boolean getOpaque()
	{
		return isOpaque();
	}

	public void setOpaque(boolean opaque)
	{
		// Repaints so the change of opacity shows at once.
		super.setOpaque(opaque);
		repaint();
	}
}
