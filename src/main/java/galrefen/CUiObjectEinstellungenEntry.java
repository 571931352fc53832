/*
 * Base panel for one row of the settings dialog. jbInit asks the subclass for a title, an editor
 * component and an optional selector, then lays them out with a fixed-width, right-aligned label
 * on the west, the editor in the center and the selector on the east. Subclasses read the property
 * in their constructor and write it back in setPropertyToComponent.
 */
package galrefen;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class CUiObjectEinstellungenEntry extends JPanel {
	private JLabel LabelEntry = new JLabel();
	private JPanel PanelEntry = new JPanel();
	/**
	 * Holds the component returned by getActiveComponent.
	 */
	private Component LabelEntryCenter;
	private BorderLayout borderLayout1 = new BorderLayout();
	private CardLayout cardLayout1 = new CardLayout();
	public int mode; 

	/**
	 * Does not call jbInit. Subclasses using this constructor set their own fields first and then
	 * call jbInit themselves, so the title and component callbacks can read those fields.
	 */
	public CUiObjectEinstellungenEntry() {
	}

	public CUiObjectEinstellungenEntry(Component c, int mode) {
		this.mode = mode;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs jbInit, and with it the subclass callbacks, before any subclass field initializer or
	 * constructor body. A subclass field assigned inside a callback must therefore have no
	 * initializer, or that initializer would overwrite it.
	 */
	public CUiObjectEinstellungenEntry(Component c) {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void jbInit() throws Exception {
		PanelEntry.setLayout(borderLayout1);
		LabelEntry.setText(getPropertyTitle());
		LabelEntry.setHorizontalAlignment(JLabel.RIGHT);
		// The fixed 100-pixel label width lines the editors up in one column across all rows.
		LabelEntry.setPreferredSize(new Dimension(100, 14));
		LabelEntry.setMinimumSize(new Dimension(100, 14));
		LabelEntry.setMaximumSize(new Dimension(100, 14));
		LabelEntryCenter = getActiveComponent();
		Component selector = getSelectorComponent();
		// A null selector leaves the east slot empty, as with combo entries.
		if(selector != null)
			PanelEntry.add(selector, BorderLayout.EAST);
		borderLayout1.setHgap(3);
		borderLayout1.setVgap(3);
		this.setLayout(cardLayout1);
		PanelEntry.add(LabelEntry,  BorderLayout.WEST);
		PanelEntry.add(LabelEntryCenter,  BorderLayout.CENTER);
		this.add(PanelEntry, "PanelEntry");
	}

	public abstract void setPropertyToComponent(Component c);
	
	public abstract String getPropertyTitle();
	public abstract Component getActiveComponent();
	public abstract Component getSelectorComponent();
}
