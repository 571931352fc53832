/*
 * A modal dialog that edits the language entries of a Ci18nString in a two-column table of
 * language code and text. The table model reads and writes the Vector of Ci18nStringElement
 * objects returned by getElements, and the New, Delete, up and down buttons change that Vector
 * directly before telling the model to refresh. The language column is edited with a combo box of
 * ISO language codes. Close commits a cell still being edited and then disposes the dialog.
 */
package galrefen;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

/**
 * Dialog für Strings in mehreren Sprachen
 */
public class CUiObjectLanguageDialog extends JDialog {
    JPanel jPanel1 = new JPanel();
    JScrollPane jScrollPane1 = new JScrollPane();
    JTable TableOutputs = new JTable();
    GridBagLayout gridBagLayout1 = new GridBagLayout();

    JLabel jLabel3 = new JLabel();
    JPanel jPanel2 = new JPanel();
    JButton ButtonOK = new JButton();
    JPanel jPanel3 = new JPanel();

    JLabel jLabel2 = new JLabel();
    JPanel jPanel4 = new JPanel();

    GridLayout gridLayout1 = new GridLayout();
    BorderLayout borderLayout1 = new BorderLayout();
    JButton ButtonNeu = new JButton();
    JButton ButtonLoesch = new JButton();
    Border border1;
    private Border border2;

    /**
     * Cell editor offering every two-letter code from Locale.getISOLanguages; the same combo box
     * is reused for each edited cell.
     */
    public class ComboEditor extends AbstractCellEditor implements
            TableCellEditor {
        final JComboBox combo = new JComboBox();

        public ComboEditor() {
            String[] all_langs = Locale.getISOLanguages();
            for (int i = 0; i < all_langs.length; i++)
                combo.addItem(all_langs[i]);
        }

        public Component getTableCellEditorComponent(JTable table,
                Object value, boolean isSelected, int row, int column) {
            // If the cell's code is not in the list, the non-editable combo box keeps its previous
            // selection.
            combo.setSelectedItem(value);
            return combo;
        }

        public Object getCellEditorValue() {
            return combo.getSelectedItem();
        }

    }

    ItemsModel model;

    /**
     * Table model over the outer items Vector: row i is element i, column 0 its language and
     * column 1 its text, and every cell is editable.
     */
    public class ItemsModel extends AbstractTableModel {


        public int getRowCount() {
            return items.size();
        }

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int columnIndex) {
            switch (columnIndex) {
            case 0: return "Lang";
            case 1: return "Text";
            default : return "";
            }
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            Ci18nStringElement Item = (Ci18nStringElement)items.get(rowIndex);
            switch (columnIndex) {
            case 0: return Item.getLanguage();
            case 1: return Item.getStr();
            default : return "";
            }

        }

        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            // Both editors hand back Strings: the combo box items are Strings and column 1 uses
            // the table's default text editor.
            String str = (String) value;
            Ci18nStringElement Item = (Ci18nStringElement)items.get(rowIndex);

            switch (columnIndex) {
            case 0: Item.setLanguage(str);break;
            case 1: Item.setStr(str);break;
            default : ;
            }
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }

        public void addEntry() {
            // New rows start with language en and empty text and are appended, so the inserted row
            // index is size()-1.
            Ci18nStringElement Item = new Ci18nStringElement("en", "");
            items.add(Item);
            fireTableRowsInserted(items.size() - 1, items.size() - 1);
        }

        public void reload() {
            // Used after the Vector was changed outside the model, where the exact changed rows
            // are not tracked.
            fireTableDataChanged();
        }
    }

    public Ci18nString i18nString;

    JDialog parent;

    JButton ButtonUp = new JButton();
    JButton ButtonDown = new JButton();
    JLabel jLabel1 = new JLabel();

    public CUiObjectLanguageDialog(JDialog parent, Ci18nString i18nString)
            throws HeadlessException {
        super(parent, true);
        this.i18nString = i18nString;
        this.parent = parent;
        // Edits are made on this Vector, the one getElements returned; the field initializer below
        // has already run by now, since instance initializers run before the rest of a constructor
        // body, so this assignment wins.
        items = i18nString.getElements();

        try {
            // An error while building the layout is only printed, which leaves a partly built
            // dialog.
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaced in the constructor by the elements of the edited string.
     */
    Vector items = new Vector();

    private void jbInit() throws Exception {
        border1 = BorderFactory.createEmptyBorder(10, 0, 10, 0);
        border2 = BorderFactory.createEmptyBorder(3, 3, 3, 3);

        jPanel1.setLayout(gridBagLayout1);

        jLabel3.setBorder(border2);
        jLabel3.setText(l.s("Add Strings for other Languages"));
        ButtonOK.setText(l.s("Close"));
        ButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ButtonOK_actionPerformed(e);
            }
        });

        jLabel2.setBorder(border1);
        jLabel2.setText("");
        jPanel4.setLayout(gridLayout1);
        jPanel3.setLayout(borderLayout1);
        ButtonNeu.setText(l.s("New"));
        ButtonNeu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ButtonNeu_actionPerformed(e);
            }
        });
        ButtonLoesch.setText(l.s("Delete"));
        ButtonLoesch.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ButtonLoesch_actionPerformed(e);
            }
        });
        gridLayout1.setColumns(1);
        gridLayout1.setHgap(4);
        // Five rows in one column: New, Delete, an empty spacer label, up and down.
        gridLayout1.setRows(5);
        gridLayout1.setVgap(4);
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setTitle(l.s("Configure Strings for multiple Languages"));
        // Up and down start disabled; the selection listener enables them.
        ButtonUp.setEnabled(false);
        ButtonUp.setText("^^");
        ButtonUp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ButtonUp_actionPerformed(e);
            }
        });
        ButtonDown.setEnabled(false);
        ButtonDown.setText("vv");
        ButtonDown.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ButtonDown_actionPerformed(e);
            }
        });
        jLabel1.setText(" ");
        jPanel1.setMinimumSize(new Dimension(250, 120));
        jScrollPane1.setMinimumSize(new Dimension(250, 100));
        this.getContentPane().add(jPanel1, BorderLayout.CENTER);
        jPanel1.add(jScrollPane1, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), -253, -253));
        jPanel1.add(jPanel3, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTH, GridBagConstraints.NONE,
                new Insets(0, 7, 0, 6), 15, 5));
        jPanel4.add(ButtonNeu, null);
        jPanel4.add(ButtonLoesch, null);
        jPanel4.add(jLabel1, null);
        jPanel4.add(ButtonUp, null);
        jPanel4.add(ButtonDown, null);
        jPanel3.add(jLabel2, BorderLayout.NORTH);
        jPanel3.add(jPanel4, BorderLayout.CENTER);
        this.getContentPane().add(jLabel3, BorderLayout.NORTH);
        this.getContentPane().add(jPanel2, BorderLayout.SOUTH);
        jPanel2.add(ButtonOK, null);
        jScrollPane1.getViewport().add(TableOutputs, null);
        setSize(500, 300);
        // The dialog opens 120 pixels right of and 20 below the parent, which must be showing for
        // getLocationOnScreen.
        setLocation(this.parent.getLocationOnScreen().x + 120, parent
                .getLocationOnScreen().y + 20);

        model = new ItemsModel();
        TableOutputs.setModel(model);

        // Only the language column gets the combo editor; the text column keeps the table's
        // default editor.
        TableOutputs.getColumnModel().getColumn(0).setCellEditor(
                new ComboEditor());
        TableOutputs.getColumnModel().getColumn(0).setPreferredWidth(25);
        TableOutputs.getColumnModel().getColumn(1).setPreferredWidth(250);
        TableOutputs.setRowHeight(20);

        TableOutputs.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
                    public void valueChanged(
                            ListSelectionEvent listSelectionEvent) {
                        // Moving needs exactly one selected row and a neighbor in that direction:
                        // up is off for row 0 and down is off for the last row.
                        if (TableOutputs.getSelectedRowCount() == 1) {
                            ButtonUp.setEnabled(TableOutputs.getSelectedRow() > 0);
                            ButtonDown
                                    .setEnabled(TableOutputs.getSelectedRow() < TableOutputs
                                            .getRowCount() - 1);
                        } else {
                            ButtonUp.setEnabled(false);
                            ButtonDown.setEnabled(false);
                        }
                    }
                });
    }

    void ButtonNeu_actionPerformed(ActionEvent e) {
        model.addEntry();
    }

    void ButtonLoesch_actionPerformed(ActionEvent e) {
        // getSelectedRows is ascending and each removal shifts later rows up by one, so k rows
        // already removed are subtracted; for selected rows 1 and 3, row 1 goes first and old row
        // 3 is then at index 2.
        int[] to_delete = TableOutputs.getSelectedRows();
        int k = 0;
        for (int i = 0; i < to_delete.length; i++) {
            items.remove(to_delete[i] - k);
            k++;
        }
        // One refresh after all removals; with no selection nothing is removed.
        model.reload();
    }


    void ButtonOK_actionPerformed(ActionEvent e) {
        // A cell still being edited is committed first, or its typed value would not reach the
        // model.
        if (TableOutputs.isEditing())
            TableOutputs.getCellEditor().stopCellEditing();
        dispose();
    }

    void ButtonUp_actionPerformed(ActionEvent e) {
        int row = TableOutputs.getSelectedRow();
        // Swap with the row above; the button is only enabled for a selected row above 0, so row-1
        // exists. For row 2, elements 1 and 2 trade places.
        Object t = items.get(row - 1);
        items.set(row - 1, items.get(row));
        items.set(row, t);
        // reload reports all data changed and the table then drops its selection, so the moved row
        // is selected again, which also reruns the enable check for the buttons.
        model.reload();
        TableOutputs.setRowSelectionInterval(row - 1, row - 1);
    }

    void ButtonDown_actionPerformed(ActionEvent e) {
        int row = TableOutputs.getSelectedRow();
        // Mirror of the up move: the button is only enabled when a row below exists, so row+1 is a
        // valid index.
        Object t = items.get(row + 1);
        items.set(row + 1, items.get(row));
        items.set(row, t);
        model.reload();
        TableOutputs.setRowSelectionInterval(row + 1, row + 1);
    }

}
