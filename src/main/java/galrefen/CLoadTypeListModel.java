/*
 * Shows one row for each entry of CParameterType.allTypes, reading the shared list again on every
 * call rather than keeping a copy. Only the tick column is editable, and each change is written
 * straight to the group.
 */
package galrefen;

import javax.swing.table.AbstractTableModel;

/**
 * Table of the parameter groups in CLoadTypeDialog: column 0 the load tick box, 1 the id, 2 the
 * name. A tick writes straight into the group's load flag.
 */
public class CLoadTypeListModel extends AbstractTableModel {

	public CLoadTypeListModel() {
	}

	public int getRowCount() {
		// The row count is read live, so any change to allTypes needs a fireTableDataChanged to
		// reach the table.
		return CParameterType.allTypes.size();
	}

	public int getColumnCount() {
		return 3;
	}

	public String getColumnName(int col) {
		switch (col) {
			case 1:
				return l.s("Id");
			case 2:
				return l.s("Name");
		}
		return "";
	}

	/**
	 * The Boolean class makes JTable draw and edit column 0 as a check box.
	 */
	public Class getColumnClass(int col) {
		switch (col) {
			case 0:
				return Boolean.class;
			case 1:
				return Integer.class;
		}
		return String.class;
	}

	public Object getValueAt(int row, int col) {
		CParameterType t = (CParameterType) CParameterType.allTypes.get(row);
		switch (col) {
			case 0:
				return Boolean.valueOf(t.isToLoad());
			case 1:
				return Integer.valueOf(t.getId());
			case 2:
				return l.s(t.getName());
		}
		return "";
	}

	public boolean isCellEditable(int row, int col) {
		return col == 0;
	}

	public void setValueAt(Object value, int row, int col) {
		if (col == 0) {
			CParameterType t = (CParameterType) CParameterType.allTypes.get(row);
			// The check box editor delivers a Boolean because getColumnClass reports Boolean for
			// this column.
			t.setToLoad(((Boolean) value).booleanValue());
			fireTableCellUpdated(row, col);
		}
	}

	/**
	 * Ticks every group.
	 */
	public void selectAll() {
		for (int i = 0; i < CParameterType.allTypes.size(); i++) {
			((CParameterType) CParameterType.allTypes.get(i)).setToLoad(true);
		}
		// Every row may have changed, so the whole table is refreshed.
		fireTableDataChanged();
	}
}
