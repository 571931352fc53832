/*
 * Edits one indexed item list through IUiObjectEinstellungenItems. The row title comes from
 * getUiItemsName, and Select opens a CUiObjectItemsDialog on the list's Vector. Ok hands that same
 * Vector reference back to setUiItems.
 */
package galrefen;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class CUiObjectEinstellungenEntryItems extends CUiObjectEinstellungenEntry {
	JLabel Label;
	int id;
	String sTitel;
	Vector items;
	JDialog parent;

	public CUiObjectEinstellungenEntryItems(JDialog parent, Component c, int id) {
		this.id = id;
		this.parent = parent;
		// The title is read before jbInit because getPropertyTitle returns it while the row is
		// being built.
		sTitel = ((IUiObjectEinstellungenItems) c).getUiItemsName(id);
		try {
			super.jbInit();
		} catch (Exception e) {
		}
		// items is fetched after jbInit. The Select button cannot be pressed before the
		// constructor returns, so the button handler sees whatever getUiItems returned.
		items = ((IUiObjectEinstellungenItems) c).getUiItems(id);
	}

	public void setPropertyToComponent(Component c) {
		((IUiObjectEinstellungenItems) c).setUiItems(id, items);
	}

	public String getPropertyTitle() {
		return sTitel;
	}

	public Component getActiveComponent() {
		// The placeholder label shows none of the items themselves.
		return new JLabel("...");
	}

	public Component getSelectorComponent() {
		JButton SelectButton = new JButton(l.s("Select"));
		SelectButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SelectButton_actionPerformed(e);
				}
			});
		return SelectButton;
	}

	public void SelectButton_actionPerformed(ActionEvent e) {
		// The settings dialog passed in at construction becomes the owner of the items dialog.
		CUiObjectItemsDialog dlg = new CUiObjectItemsDialog(parent, items);
		dlg.pack();
		dlg.show();
	}
}
