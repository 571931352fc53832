/*
 * Edits a table cell holding a Ci18nString: the cell shows the key in a text field next to a
 * button that opens CUiObjectLanguageDialog for the same object. getTableCellEditorComponent must
 * run first, since it stores the value that openDialog and getCellEditorValue use; the latter
 * writes the typed text back into that object and returns the object itself.
 */
package galrefen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

public class Ci18nStringTableCellEditor extends AbstractCellEditor implements
		TableCellEditor {
	
	JPanel basePanel = new JPanel();
	JTextField textField = new JTextField();
	JButton buttonSelector = new JButton();
	
	/**
	 * Owner passed on to the language dialog.
	 */
	JDialog parent;
	
	Ci18nString i18nString;

	public Ci18nStringTableCellEditor(JDialog parent) {
		super();
		this.parent = parent;
		basePanel.setLayout(new BorderLayout());
		basePanel.add(textField, BorderLayout.CENTER);
		basePanel.add(buttonSelector, BorderLayout.EAST);
		
		textField.setBorder(BorderFactory.createLineBorder(Color.black));
		buttonSelector.setIcon(new ImageIcon(CMainClass.class.getResource("i18n.gif")));
		buttonSelector.setPreferredSize(new Dimension(25,25));
		buttonSelector.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openDialog();
			}
		});
	}
	
	public void openDialog(){
		CUiObjectLanguageDialog dlg = new CUiObjectLanguageDialog(parent, i18nString);
		dlg.setVisible(true);
	}

	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		i18nString = (Ci18nString) value;
		textField.setText(i18nString.getDefaultString());
		basePanel.revalidate();
		return basePanel;
	}

	public Object getCellEditorValue() {
		i18nString.setDefaultString(textField.getText());
		return i18nString;
	}

	/**
	 * Mouse edits need a double click; keyboard and other events start editing at once.
	 */
	public boolean isCellEditable(EventObject evt) {
		if (evt instanceof MouseEvent) {
			if (((MouseEvent) evt).getClickCount() >= 2)
				return true;
			else
				return false;
		} else
			return true;
	}

}
