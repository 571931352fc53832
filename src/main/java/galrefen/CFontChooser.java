/*
 * Shows a modal font picker and returns the chosen font, or null if none was chosen. showDialog
 * creates a new dialog for each call. The constructor fills a family list, a size spinner and bold
 * and italic boxes from the initial font. setVisible then blocks until Ok or Cancel disposes the
 * dialog or the window is closed. Only Ok stores getSelectedFont() in result, which showDialog
 * returns once setVisible has come back.
 */
package galrefen;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;

/**
 * Modal font selection: family list, size, bold and italic. Used like
 * JColorChooser.showDialog.
 */
public class CFontChooser extends JDialog {
	JPanel PanelStyle = new JPanel();
	JPanel PanelButtons = new JPanel();
	JPanel PanelCenter = new JPanel();
	JScrollPane ScrollPaneFamilies = new JScrollPane();
	JList ListFamilies;
	JLabel LabelSize = new JLabel();
	JSpinner SpinnerSize = new JSpinner();
	JCheckBox CheckBoxBold = new JCheckBox();
	JCheckBox CheckBoxItalic = new JCheckBox();
	JButton ButtonOk = new JButton();
	JButton ButtonCancel = new JButton();

	/**
	 * Set only by Ok; stays null on Cancel or when the window is closed.
	 */
	Font result = null;

	/**
	 * The family of the initial font, taken when no family is selected.
	 */
	String initialFamily;

	/**
	 * Shows the dialog and blocks until it is closed.
	 *
	 * @return the chosen font, or null if the dialog was cancelled
	 */
	public static Font showDialog(Component component, String title, Font initialFont) {
		CFontChooser dlg = new CFontChooser(component, title, initialFont);
		// The dialog is modal, so this call returns only after the dialog has been disposed, and
		// result is final when the next line reads it.
		dlg.setVisible(true);
		return dlg.result;
	}

	CFontChooser(Component component, String title, Font initialFont) {
		// getFrameForComponent finds the frame that holds the component to use as owner; true
		// makes the dialog modal, which showDialog relies on to block.
		super(JOptionPane.getFrameForComponent(component), true);
		try {
			jbInit(title, initialFont);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// pack runs after jbInit so the window size comes from the filled controls, such as the
		// 220x200 preferred size of the family list.
		pack();
		setLocationRelativeTo(component);
	}

	private void jbInit(String title, Font initialFont) throws Exception {
		this.setTitle(title != null ? title : l.s("Select") + " " + l.s("Font"));

		String[] families = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		ListFamilies = new JList(families);
		ListFamilies.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// If the initial family is not among the installed families, nothing is selected;
		// getSelectedFont then falls back to initialFamily.
		ListFamilies.setSelectedValue(initialFont.getFamily(), true);
		initialFamily = initialFont.getFamily();
		ScrollPaneFamilies.getViewport().add(ListFamilies, null);
		ScrollPaneFamilies.setPreferredSize(new Dimension(220, 200));

		LabelSize.setText(l.s("Size"));
		// The model keeps the size between 1 and 200 in steps of 1, for example starting at 12 for
		// a 12-point font. The initial size must lie in that range, or this constructor throws and
		// the rest of the layout is skipped.
		SpinnerSize.setModel(new SpinnerNumberModel(initialFont.getSize(), 1, 200, 1));
		CheckBoxBold.setText(l.s("Bold"));
		CheckBoxBold.setSelected(initialFont.isBold());
		CheckBoxItalic.setText(l.s("Italic"));
		CheckBoxItalic.setSelected(initialFont.isItalic());
		PanelStyle.add(LabelSize, null);
		PanelStyle.add(SpinnerSize, null);
		PanelStyle.add(CheckBoxBold, null);
		PanelStyle.add(CheckBoxItalic, null);

		ButtonOk.setText(l.s("Ok"));
		ButtonOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ButtonOk_actionPerformed(e);
			}
		});
		ButtonCancel.setText(l.s("Cancel"));
		ButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ButtonCancel_actionPerformed(e);
			}
		});
		// Cancel is added before Ok, so the panel's flow layout puts Cancel on the left.
		PanelButtons.add(ButtonCancel, null);
		PanelButtons.add(ButtonOk, null);

		PanelCenter.setLayout(new BorderLayout());
		// Putting the style row in NORTH keeps it at the top of the centre area instead of
		// stretching it over the list's height.
		PanelCenter.add(PanelStyle, BorderLayout.NORTH);
		this.getContentPane().add(ScrollPaneFamilies, BorderLayout.WEST);
		this.getContentPane().add(PanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(PanelButtons, BorderLayout.SOUTH);
	}

	/**
	 * The font built from the current selection; the initial family when none is selected.
	 */
	Font getSelectedFont() {
		// getSelectedValue returns null when no row is selected.
		String family = (String) ListFamilies.getSelectedValue();
		if (family == null)
			family = initialFamily;
		// The style bits are combined: PLAIN is 0, BOLD 1 and ITALIC 2, so with both boxes ticked
		// style becomes 3, that is BOLD|ITALIC.
		int style = Font.PLAIN;
		if (CheckBoxBold.isSelected())
			style |= Font.BOLD;
		if (CheckBoxItalic.isSelected())
			style |= Font.ITALIC;
		// The spinner holds a Number. For example, "Serif" with Bold ticked and size 14 gives new
		// Font("Serif", Font.BOLD, 14).
		return new Font(family, style, ((Number) SpinnerSize.getValue()).intValue());
	}

	void ButtonOk_actionPerformed(ActionEvent e) {
		// result is set before dispose so it is ready when showDialog resumes.
		result = getSelectedFont();
		dispose();
	}

	void ButtonCancel_actionPerformed(ActionEvent e) {
		// result keeps its null, so showDialog returns null.
		dispose();
	}
}
