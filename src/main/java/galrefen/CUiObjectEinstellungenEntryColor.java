/*
 * Edits a component's foreground or background color. An opaque blank label shows the current
 * color as its background, and a Select button opens a color chooser that replaces that color. Ok
 * copies the label's background to the component.
 */
package galrefen;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;

public class CUiObjectEinstellungenEntryColor extends CUiObjectEinstellungenEntry {
	JLabel ColorLabel;
	JButton SelectButton;
	boolean foreground = false;

	/**
	 * foreground is set before jbInit because getPropertyTitle reads it. ColorLabel is created by
	 * getActiveComponent inside jbInit, so it is usable below only if jbInit got that far.
	 */
	public CUiObjectEinstellungenEntryColor(Component c, boolean foreground) {
		this.foreground = foreground;
		try {
			super.jbInit();
		} catch (Exception e) {
		}
		// A JLabel paints its background only when opaque, and this label's background is the
		// stored color.
		ColorLabel.setOpaque(true);
		if (foreground)
			ColorLabel.setBackground(c.getForeground());
		else
			ColorLabel.setBackground(c.getBackground());
	}

	public void setPropertyToComponent(Component c) {
		if (foreground)
			c.setForeground(ColorLabel.getBackground());
		else
			c.setBackground(ColorLabel.getBackground());
	}

	public String getPropertyTitle() {
		if (foreground)
			return l.s("Foreground Color");
		else
			return l.s("Background Color");
	}

	public Component getActiveComponent() {
		ColorLabel = new JLabel("      ");
		return ColorLabel;
	}

	public Component getSelectorComponent() {
		SelectButton = new JButton(l.s("Select"));
		SelectButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SelectButton_actionPerformed(e);
				}
			});
		return SelectButton;
	}

	public void SelectButton_actionPerformed(ActionEvent e) {
		Color c =
			JColorChooser.showDialog(
			ColorLabel,
				l.s("Select")
				+ " "
				+ getPropertyTitle(),
				ColorLabel.getBackground());
		// A null result, returned when the chooser is cancelled, keeps the previous color.
		if (c != null)
			ColorLabel.setBackground(c);

	}
}
