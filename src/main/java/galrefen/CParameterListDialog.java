/*
 * Edits the shared CParameter.allParameter list in a table whose model reads the list's entries
 * directly. Cell edits write into the parameter objects at once. New appends a parameter with the
 * next free id, Delete removes the selected rows, and each of them then refreshes the whole table.
 * Close first ends a running cell edit so the typed value is kept. The dialog is not modal.
 */
package galrefen;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Dialog listing CParameter.allParameter with the attributes CParameter.getXML writes. Edits go
 * straight into the parameters; "Save configuration" writes them to the config.
 */
public class CParameterListDialog extends JDialog {
	private JScrollPane ScrollPaneList = new JScrollPane();
	private JPanel jPanel1 = new JPanel();
	private JButton ButtonClose = new JButton();
	private JPanel jPanel2 = new JPanel();
	private JButton ButtonNeu = new JButton();
	private JButton ButtonDel = new JButton();
	private JTable TableParameter = new JTable();
	private GridLayout gridLayout1 = new GridLayout();
	private Frame parent;
	private CParameterListModel model;

	public CParameterListDialog(Frame parent) throws HeadlessException {
		super(parent);
		this.parent = parent;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rows are the entries of CParameter.allParameter in list order.
	 */
	public class CParameterListModel extends AbstractTableModel {

		/**
		 * The index of each name must match the case numbers in getValueAt and setValueAt, from 0
		 * for Name to 11 for Log.
		 */
		private final String[] columns = {"Name", "Id", "Value", "Minimum", "Maximum", "Type",
				"SetOnLoad", "ReadOnSave", "SendSerial", "SendSerialOptimize", "ReciveSerial", "Log"};

		public int getRowCount() {
			return CParameter.allParameter.size();
		}

		public int getColumnCount() {
			return columns.length;
		}

		public String getColumnName(int col) {
			return columns[col];
		}

		/**
		 * Column 0 is text; columns 1 to 5 (Id to Type) are Integer, so JTable edits them as
		 * numbers; columns 6 to 11 are Boolean and show as check boxes.
		 */
		public Class getColumnClass(int col) {
			if (col == 0)
				return String.class;
			if (col <= 5)
				return Integer.class;
			return Boolean.class;
		}

		public Object getValueAt(int row, int col) {
			CParameter p = (CParameter) CParameter.allParameter.get(row);
			switch (col) {
				case 0: return p.sName;
				case 1: return Integer.valueOf(p.id);
				case 2: return Integer.valueOf(p.value);
				case 3: return Integer.valueOf(p.minimum);
				case 4: return Integer.valueOf(p.maximum);
				case 5: return Integer.valueOf(p.type);
				case 6: return Boolean.valueOf(p.setOnLoad);
				case 7: return Boolean.valueOf(p.readOnSave);
				case 8: return Boolean.valueOf(p.sendSerial);
				case 9: return Boolean.valueOf(p.sendSerialOptimize);
				case 10: return Boolean.valueOf(p.reciveSerial);
				case 11: return Boolean.valueOf(p.log);
			}
			// Reached only for a column outside 0 to 11.
			return "";
		}

		public boolean isCellEditable(int row, int col) {
			// Every cell is editable, including Id; no rule links value, minimum and maximum here.
			return true;
		}

		public void setValueAt(Object value, int row, int col) {
			CParameter p = (CParameter) CParameter.allParameter.get(row);
			switch (col) {
				case 0: p.sName = (String) value; break;
				// The casts hold because the Integer and Boolean column classes make JTable's
				// default editors deliver those types.
				case 1: p.id = ((Integer) value).intValue(); break;
				case 2: p.value = ((Integer) value).intValue(); break;
				case 3: p.minimum = ((Integer) value).intValue(); break;
				case 4: p.maximum = ((Integer) value).intValue(); break;
				case 5: p.type = ((Integer) value).intValue(); break;
				case 6: p.setOnLoad = ((Boolean) value).booleanValue(); break;
				case 7: p.readOnSave = ((Boolean) value).booleanValue(); break;
				case 8: p.sendSerial = ((Boolean) value).booleanValue(); break;
				case 9: p.sendSerialOptimize = ((Boolean) value).booleanValue(); break;
				case 10: p.reciveSerial = ((Boolean) value).booleanValue(); break;
				case 11: p.log = ((Boolean) value).booleanValue(); break;
				default: break;
			}
		}

		/**
		 * Used after rows were added or removed, since row indexes shift.
		 */
		public void reload() {
			fireTableDataChanged();
		}
	}

	private void jbInit() throws Exception {
		ButtonClose.setText(l.s("Close"));
		ButtonClose.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ButtonClose_actionPerformed(e);
			}
		});

		ButtonNeu.setText(l.s("New"));
		ButtonNeu.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ButtonNeu_actionPerformed(e);
			}
		});

		ButtonDel.setText(l.s("Delete"));
		ButtonDel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ButtonDel_actionPerformed(e);
			}
		});

		// Ten rows in one column keep New and Delete stacked at the top, each one tenth of the
		// side panel high.
		jPanel2.setLayout(gridLayout1);
		gridLayout1.setColumns(1);
		gridLayout1.setHgap(2);
		gridLayout1.setRows(10);
		gridLayout1.setVgap(2);

		setTitle(l.s("Parameter Settings"));
		getContentPane().add(ScrollPaneList, BorderLayout.CENTER);
		ScrollPaneList.getViewport().add(TableParameter, null);
		getContentPane().add(jPanel1, BorderLayout.SOUTH);
		jPanel1.add(ButtonClose, null);
		getContentPane().add(jPanel2, BorderLayout.WEST);
		jPanel2.add(ButtonNeu, null);
		jPanel2.add(ButtonDel, null);
		setSize(new Dimension(904, 400));
		// Placed 100 pixels right of and below the owner's top-left corner.
		setLocation(parent.getX() + 100, parent.getY() + 100);

		model = new CParameterListModel();
		TableParameter.setModel(model);
		TableParameter.getColumnModel().getColumn(0).setPreferredWidth(200);
	}

	void ButtonClose_actionPerformed(ActionEvent e) {
		// Stop a running cell edit so its value is kept.
		if (TableParameter.isEditing())
			TableParameter.getCellEditor().stopCellEditing();
		dispose();
	}

	/**
	 * Appends a parameter with the defaults of CParameter(String, int) and the next free id.
	 */
	void ButtonNeu_actionPerformed(ActionEvent e) {
		// Finds the highest id and adds one. For example, ids 0, 3 and 1 give 4; an empty list
		// gives 0.
		int id = 0;
		for (int i = 0; i < CParameter.allParameter.size(); i++) {
			CParameter p = (CParameter) CParameter.allParameter.get(i);
			if (p.id >= id)
				id = p.id + 1;
		}
		CParameter.allParameter.add(new CParameter("Neu", id));
		model.reload();
		// The new parameter is the last row; it is selected and scrolled into view.
		int row = CParameter.allParameter.size() - 1;
		TableParameter.setRowSelectionInterval(row, row);
		TableParameter.scrollRectToVisible(TableParameter.getCellRect(row, 0, true));
	}

	void ButtonDel_actionPerformed(ActionEvent e) {
		// The edit is cancelled, not stopped, so the editor does not write its value into a row
		// that is about to be removed or shifted.
		if (TableParameter.isEditing())
			TableParameter.getCellEditor().cancelCellEditing();
		// Selected rows come in ascending order; each removal shifts the later rows up by one.
		int[] to_delete = TableParameter.getSelectedRows();
		int k = 0;
		for (int i = 0; i < to_delete.length; i++) {
			// k counts rows already removed. For example, with rows 1, 3 and 4 selected, the
			// indexes removed are 1, then 3-1=2, then 4-2=2.
			CParameter.allParameter.remove(to_delete[i] - k);
			k++;
		}
		// The model reads the list live, so one full refresh shows the removals.
		model.reload();
	}
}
