/*
 * Edits one enumerated property chosen by mode (orientation, line type, border, opacity or
 * alignment) with a combo box whose selected index is the stored value or maps to it. The
 * constructor fills the items and selects the component's current value before building the row.
 * setPropertyToComponent casts the component to the matching type and writes the selection back.
 */
package galrefen;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JSlider;

public class CUiObjectEinstellungenEntryCombo extends CUiObjectEinstellungenEntry {
	JComboBox combo;
	/**
	 * The switches read this field rather than the base class's mode. It is set before jbInit so
	 * that getPropertyTitle can use it.
	 */
	int mode;
	public static final int SLIDER_ORIENTATION = 1;
	public static final int LINE_MODE = 2;
	public static final int BORDER_MODE = 3;
	public static final int OPAQUE_MODE = 4;
	public static final int ALIGNMENT = 5;

	public CUiObjectEinstellungenEntryCombo(Component c, int mode) {
		this.mode = mode;
		try {
			combo = new JComboBox();
			// addItem on an empty combo selects its first item, so index 0 is the default unless
			// the current value selects another.
			switch (mode) {
				case SLIDER_ORIENTATION :
					combo.addItem(l.s("Horizontal"));
					combo.addItem(l.s("Vertical"));
					// Only VERTICAL selects index 1; any other orientation shows Horizontal.
					if (((IUiObjectEinstellungenOrientation) (c)).getOrientation()
						== JSlider.VERTICAL)
						combo.setSelectedIndex(1);
					break;
				case LINE_MODE :
					// The index encodes the line type: 0–3 are horizontal and 4–7 vertical, plus 1
					// for a start arrow and 2 for an end arrow. For example, "<- Vertical ->" is
					// 4+1+2 = 7. The index is passed to setLineMode unchanged.
					combo.addItem("- " + l.s("Horizontal") + " -");
					combo.addItem("<- " + l.s("Horizontal") + " -");
					combo.addItem("- " + l.s("Horizontal") + " ->");
					combo.addItem("<- " + l.s("Horizontal") + " ->");
					combo.addItem("- " + l.s("Vertical") + " -");
					combo.addItem("<- " + l.s("Vertical") + " -");
					combo.addItem("- " + l.s("Vertical") + " ->");
					combo.addItem("<- " + l.s("Vertical") + " ->");
					combo.setSelectedIndex(((CUiObjectLine) c).getLineMode());
					break;
				case BORDER_MODE :
					combo.addItem(l.s("No Border"));
					combo.addItem(l.s("Line Border"));
					combo.addItem(l.s("Bevel Border"));
					// The border mode is stored as the index itself: 0 none, 1 line, 2 bevel.
					combo.setSelectedIndex(((IUiObjectEinstellungenBorderMode) c).getBorderMode());
					break;
				case OPAQUE_MODE :
					combo.addItem("Opaque");
					combo.addItem("Transparent");
					if (((IUiObjectEinstellungenOpaque) c).getOpaque())
						combo.setSelectedIndex(0);
					else
						combo.setSelectedIndex(1);
					break;
				case ALIGNMENT :
					combo.addItem(l.s("Left"));
					combo.addItem(l.s("Right"));
					combo.addItem(l.s("Center"));
					combo.setSelectedIndex(((IUiObjectEinstellungenAlignment) c).getAlignment());
					break;
			}
			// An exception above, such as a stored index outside the item range or a failed cast,
			// is discarded and skips jbInit, so the row shows no label or combo.
			super.jbInit();
		} catch (Exception e) {
		}
	}

	public void setPropertyToComponent(Component c) {
		switch (mode) {
			case SLIDER_ORIENTATION :
				// An index other than 0 or 1, such as -1 when nothing is selected, leaves the
				// orientation unchanged.
				switch (combo.getSelectedIndex()) {
					case 0:
						((IUiObjectEinstellungenOrientation) (c)).setOrientation(JSlider.HORIZONTAL);
						return;
					case 1:
						((IUiObjectEinstellungenOrientation) (c)).setOrientation(JSlider.VERTICAL);
						return;
					default:
				}
				return;
			case LINE_MODE :
				((CUiObjectLine) c).setLineMode(combo.getSelectedIndex());
				break;
			case BORDER_MODE :
				((IUiObjectEinstellungenBorderMode) c).setBorderMode(combo.getSelectedIndex());
				break;
			case OPAQUE_MODE :
				// Index 0 means opaque; any other index, including -1, means transparent.
				if (combo.getSelectedIndex() == 0)
					((IUiObjectEinstellungenOpaque) c).setOpaque(true);
				else
					((IUiObjectEinstellungenOpaque) c).setOpaque(false);
				break;
			case ALIGNMENT :
				((IUiObjectEinstellungenAlignment) c).setAlignment(combo.getSelectedIndex());
				break;
		}
	}

	public String getPropertyTitle() {
		switch (mode) {
			case SLIDER_ORIENTATION :
				return l.s("Direction");
			case LINE_MODE :
				return l.s("Linetype");
			case BORDER_MODE :
				return l.s("Bordertype");
			case OPAQUE_MODE :
				return "Background";
			case ALIGNMENT :
				return l.s("Alignment");
		}
		// An unknown mode gets an empty title.
		return "";
	}

	public Component getActiveComponent() {
		return combo;
	}

	public Component getSelectorComponent() {
		return null;
	}
}
