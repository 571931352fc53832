/*
 * Edits a component's font through IUiObjectEinstellungenFont. A sample-text label shows the font,
 * Select opens CFontChooser seeded with it, and Ok passes the label's font to setUiFont.
 */
package galrefen;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

public class CUiObjectEinstellungenEntryFont extends CUiObjectEinstellungenEntry {
	JLabel FontLabel;
	JButton SelectButton;

	public CUiObjectEinstellungenEntryFont(Component c) {
		Font f = ((IUiObjectEinstellungenFont) c).getUiFont();
		try {
			super.jbInit();
		} catch (Exception e) {
		}
		// This is set after jbInit because FontLabel is created only by getActiveComponent during
		// that call.
		FontLabel.setFont(((IUiObjectEinstellungenFont) c).getUiFont());
	}

	public void setPropertyToComponent(Component c) {
		((IUiObjectEinstellungenFont) c).setUiFont(FontLabel.getFont());
	}

	public String getPropertyTitle() {
		return "Font";
	}

	public Component getActiveComponent() {
		FontLabel = new JLabel("ABC def Ghij");
		return FontLabel;
	}

	public Component getSelectorComponent() {
		SelectButton = new JButton("Select");
		SelectButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SelectButton_actionPerformed(e);
				}
			});
		return SelectButton;
	}

	public void SelectButton_actionPerformed(ActionEvent e) {
		Font font = FontLabel.getFont();
		font = CFontChooser.showDialog(null, null, font);
		// A null result keeps the font already shown.
		if (font != null)
			FontLabel.setFont(font);
	}

}
