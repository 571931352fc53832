/*
 * Edits the output formulas of one parameter through copies held in items, shown as two table
 * columns (register, calculation) by OutputsModel, whose setValueAt writes cell edits straight
 * into those copies. The buttons New, Delete, Up and Down change items and then refresh the table
 * through the model. Ok finishes any open cell edit, stores the input text and swaps the
 * parameter's output list for the copies, then calls resetupListeners and setInitialValue. Cancel
 * and closing the window only dispose the dialog. Fields must be set before jbInit, which reads
 * parameter and builds the model over items.
 */
package galrefen;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Modal dialog editing the calculation of a UI object's parameter: the input formula (Eingang,
 * registers as R&lt;id&gt;) gives the value shown, and each output formula (Ausgang) writes its
 * result, calculated from the value x the user set, to its register. The dialog works on copies;
 * only Ok writes them back into the parameter.
 */
public class CUiObjectParameterDialog extends JDialog {
    /**
     * The layout fields hold the component tree that jbInit builds, with jPanel5 on top, jPanel1
     * in the centre with the side buttons and the table, and jPanel2 at the bottom.
     */
    JPanel jPanel1 = new JPanel();
    JScrollPane jScrollPane1 = new JScrollPane();
    JTable TableOutputs = new JTable();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JPanel jPanel5 = new JPanel();
    JLabel jLabel3 = new JLabel();
    JTextField TextFieldEingang = new JTextField();
    JLabel jLabel4 = new JLabel();
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel jPanel2 = new JPanel();
    JButton ButtonOK = new JButton();
    JButton ButtonAbbruch = new JButton();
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
     * Created at the end of jbInit, so it is null while the components are being set up.
     */
    OutputsModel model;
    /** The parameter edited; changed only by Ok. */
    CUiObjectParameter parameter;
    /** Copies of the output formulas (Formel), one per table row. */
    Vector items = new Vector();
    /**
     * Kept here but not read in this class; the owner given to the dialog is passed to super.
     */
    JFrame parent;
    JButton ButtonUp = new JButton();
    JButton ButtonDown = new JButton();
    JLabel jLabel1 = new JLabel();


    //----------------------------------------------------------------------------
    public class OutputsModel extends AbstractTableModel {
        public int getRowCount() {
            return items.size();
        }

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int columnIndex) {
            switch (columnIndex) {
                case 0:return l.s("Register");
                case 1:return l.s("Calculation (x = value)");
                default:return "";
            }
        }

        /**
         * The register column is an Integer column, so the table's editor accepts numbers only.
         */
        public Class getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case 0:return Integer.class;
                default:return String.class;
            }
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            Formel f = (Formel)items.get(rowIndex);

            switch (columnIndex) {
                case 0:
                    // Column 0 is declared Integer, so the value is boxed to match what the
                    // renderer and editor expect.
                    return Integer.valueOf(f.getRegister());
                case 1:
                    return f.getBerechnung();
                default:return "";
            }
        }

        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            Formel f = (Formel)items.get(rowIndex);

            switch (columnIndex) {
                case 0:
                    // The cast holds because getColumnClass makes the table's editor deliver an
                    // Integer for column 0.
                    f.setRegister(((Integer)value).intValue());
                    break;
                case 1:
                    f.setBerechnung((String)value);
                    break;
            }
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }

        public void addEntry() {
            // A new output writes the entered value unchanged to register 0 until edited.
            items.add(new Formel(0, "x"));
            // Announces only the new last row, so the existing rows and the selection stay as they
            // are.
            fireTableRowsInserted(items.size()-1, items.size()-1);
        }

        public void reload() {
            fireTableDataChanged();
        }

    }
    //----------------------------------------------------------------------------
    public CUiObjectParameterDialog(JFrame parent, CUiObjectParameter parameter) throws HeadlessException {
        // Modal, so setVisible(true) blocks the caller until Ok or Cancel disposes the dialog.
        super(parent, true);
        this.parent = parent;
        this.parameter = parameter;
        // Each output formula is copied by register and calculation, so table edits leave the
        // parameter untouched until Ok.
        for (int i=0; i<parameter.Ausgang.size(); i++) {
            Formel f = (Formel)parameter.Ausgang.get(i);
            items.add(new Formel(f.getRegister(), f.getBerechnung()));
        }
        try {
            // An exception here is only printed, and the dialog then opens with whatever was built
            // up to that point.
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        border1 = BorderFactory.createEmptyBorder(10,0,10,0);
        border2 = BorderFactory.createEmptyBorder(3,3,3,3);
        jPanel1.setLayout(gridBagLayout1);
        jPanel5.setLayout(borderLayout2);
        jPanel5.setBorder(border2);
        jLabel3.setText(l.s("Input (display value, registers as R<id>, e.g. R100*2)"));
        jLabel4.setText(l.s("Outputs (written when the value x is set)"));
        // Only the text of the input formula is edited; Ok writes it back into the same Eingang
        // object.
        TextFieldEingang.setText(parameter.Eingang.getBerechnung());
        ButtonOK.setText(l.s("Ok"));
        ButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ButtonOK_actionPerformed(e);
            }
        });
        ButtonAbbruch.setText(l.s("Cancel"));
        ButtonAbbruch.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ButtonAbbruch_actionPerformed(e);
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
        // One column of five rows holds New, Delete, a blank spacer label, Up and Down, with 4
        // pixel gaps.
        gridLayout1.setColumns(1);
        gridLayout1.setHgap(4);
        gridLayout1.setRows(5);
        gridLayout1.setVgap(4);
        // Closing the window takes the same path as Cancel, so nothing is written back.
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.setTitle(l.s("Calculation"));
        // Up and Down start disabled; the selection listener below enables them.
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
        this.getContentPane().add(jPanel1, BorderLayout.CENTER);
        // The negative internal padding of -253 shrinks the size GridBagLayout asks for, so the
        // table can become smaller than its preferred size while the weights of 1.0 let it take
        // the free space.
        jPanel1.add(jScrollPane1, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), -253, -253));
        jPanel1.add(jPanel3, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 7, 0, 6), 15, 5));
        jPanel4.add(ButtonNeu, null);
        jPanel4.add(ButtonLoesch, null);
        jPanel4.add(jLabel1, null);
        jPanel4.add(ButtonUp, null);
        jPanel4.add(ButtonDown, null);
        jPanel3.add(jLabel2, BorderLayout.NORTH);
        jPanel3.add(jPanel4, BorderLayout.CENTER);
        jPanel5.add(jLabel3, BorderLayout.NORTH);
        jPanel5.add(TextFieldEingang, BorderLayout.CENTER);
        jPanel5.add(jLabel4, BorderLayout.SOUTH);
        this.getContentPane().add(jPanel5, BorderLayout.NORTH);
        this.getContentPane().add(jPanel2, BorderLayout.SOUTH);
        jPanel2.add(ButtonAbbruch, null);
        jPanel2.add(ButtonOK, null);
        jScrollPane1.getViewport().add(TableOutputs, null);

        this.setSize(500,300);

        // The model is set before the column widths, because the columns are only created from the
        // model's column count.
        model = new OutputsModel();
        TableOutputs.setModel(model);
        TableOutputs.getColumnModel().getColumn(0).setPreferredWidth(60);
        TableOutputs.getColumnModel().getColumn(1).setPreferredWidth(300);
        TableOutputs.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent listSelectionEvent) {
                // Up needs a row above, down a row below; both only for a single selected row.
                if (TableOutputs.getSelectedRowCount() == 1) {
                    // For example, with 3 rows and row 2 selected, Up is enabled (2 > 0) and Down
                    // is disabled (2 < 2 is false).
                    ButtonUp.setEnabled(TableOutputs.getSelectedRow() > 0);
                    ButtonDown.setEnabled(TableOutputs.getSelectedRow() < (TableOutputs.getRowCount() -1));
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
        int[] to_delete = this.TableOutputs.getSelectedRows();
        // k counts the rows already removed; for example, with rows {1, 3} selected it removes
        // index 1, then index 3 - 1 = 2, which is the former row 3.
        int k=0;
        for (int i=0; i<to_delete.length; i++) {
            // Ascending indices; each removal shifts the later rows up by one.
            items.remove(to_delete[i] - k);
            k++;
        }
        // A full data change rather than row events, because the removed rows need not be
        // contiguous.
        model.reload();
    }

    /**
     * Writes the formulas back, registers the parameter on the registers of the new input formula
     * and shows its value at once.
     */
    void ButtonOK_actionPerformed(ActionEvent e) {
        // A cell still being edited is taken over as well.
        if (TableOutputs.isEditing())
            TableOutputs.getCellEditor().stopCellEditing();

        parameter.Eingang.setBerechnung(TextFieldEingang.getText());
        // The copied Formel objects themselves now belong to the parameter's output list, in table
        // order.
        parameter.Ausgang.clear();
        parameter.Ausgang.addAll(items);

        // A false result is only reported on the console; the new formulas stay stored and the
        // dialog still closes.
        if (!parameter.resetupListeners())
            System.out.println("Die Formel greift auf nicht vorhandene Variablen zu!");
        parameter.setInitialValue();
        dispose();
    }

    /**
     * Cancel discards the copies; the parameter is unchanged.
     */
    void ButtonAbbruch_actionPerformed(ActionEvent e) {
        dispose();
    }

    void ButtonUp_actionPerformed(ActionEvent e) {
        int row = TableOutputs.getSelectedRow();
        // Only reachable with a single selected row above row 0, since the listener enables Up
        // only then.
        Object t = items.get(row-1);
        items.set(row-1, items.get(row));
        items.set(row, t);
        // The data-changed event clears the table selection, so the moved row is selected again,
        // which also refreshes the Up and Down state.
        model.reload();
        this.TableOutputs.setRowSelectionInterval(row-1, row-1);
    }

    void ButtonDown_actionPerformed(ActionEvent e) {
        int row = TableOutputs.getSelectedRow();
        // Only reachable with a single selected row below which another row exists, since the
        // listener enables Down only then.
        Object t = items.get(row+1);
        items.set(row+1, items.get(row));
        items.set(row, t);
        model.reload();
        this.TableOutputs.setRowSelectionInterval(row+1, row+1);
    }


}
