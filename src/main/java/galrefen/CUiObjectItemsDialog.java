/*
 * Lets the user edit a list of ITEM XML elements as value/text pairs in a two-column table,
 * working directly on the Vector handed in by the caller. The inner table model reads and writes
 * each element's Value and Name attributes. The side buttons add, delete and reorder elements in
 * that same Vector and then tell the model to refresh. No copy is taken, so every change reaches
 * the caller's Vector at once, and Close only disposes the dialog.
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public class CUiObjectItemsDialog extends JDialog {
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
     * Table model over items; it is created in jbInit after the table and buttons are set up, so
     * it is null until then.
     */
    ItemsModel model;
    /**
     * Holds the caller's own Vector reference, so edits here show up in the caller's list without
     * any copying back.
     */
    public Vector items;  // IXMLElement
    JDialog parent;
    JButton ButtonUp = new JButton();
    JButton ButtonDown = new JButton();
    JLabel jLabel1 = new JLabel();
    
    
    //----------------------------------------------------------------------------
    public class ItemsModel extends AbstractTableModel {
        public int getRowCount() {
            return items.size();
        }
        
        public int getColumnCount() {
            return 2;
        }
        
        public String getColumnName(int columnIndex) {
            switch (columnIndex) {
                case 0:return l.s("Value");
                case 1:return l.s("Text");
                default:return "";
            }
        }
        
        public Object getValueAt(int rowIndex, int columnIndex) {
            // The cast assumes every element of items is an IXMLElement; a row index past the end
            // of items throws from Vector.get.
            IXMLElement XMLItem = (IXMLElement)items.get(rowIndex);
            
            switch (columnIndex) {
                case 0:
                    return XMLItem.getAttribute("Value", "");
                case 1:
                    // A fresh Ci18nString is built from the element and its Name attribute on each
                    // call, so the editor for column 1 gets an object tied to this element.
                    return new Ci18nString(XMLItem, XMLItem.getAttribute("Name", ""));
                default:return "";
            }
        }
        
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            IXMLElement XMLItem = (IXMLElement)items.get(rowIndex);
            
            switch (columnIndex) {
                case 0:
                    String str = (String)value;
                    XMLItem.setAttribute("Value", str);
                    break;
                case 1:
                    Ci18nString i18nstr = (Ci18nString)value;
                    // Name keeps the default string, and adaptXML is then given the element so the
                    // rest of the translated text can be written onto it.
                    XMLItem.setAttribute("Name", i18nstr.getDefaultString());
                    
                    i18nstr.adaptXML(XMLItem);
                    break;
            }
        }
        
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }
        
        /**
         * Appends an ITEM with Name "Neu" and Value "0" and reports it as a single inserted row at
         * the new last index, for example index 3 when the list grows from 3 to 4 entries.
         */
        public void addEntry() {
            IXMLElement XMLNeu = new XMLElement("ITEM");
            XMLNeu.setAttribute("Name", "Neu");
            XMLNeu.setAttribute("Value", "0");
            
            items.add(XMLNeu);
            
            fireTableRowsInserted(items.size()-1, items.size()-1);
        }
        
        /**
         * Signals a full data change, which the Swing table handles by rebuilding its rows and
         * clearing the selection, so callers that need a selection must set it again afterwards.
         */
        public void reload() {
            fireTableDataChanged();
        }
        
    }
    //----------------------------------------------------------------------------    
    public CUiObjectItemsDialog(JDialog parent, Vector items) throws HeadlessException {
        super(parent);
        this.items = items;
        this.parent = parent;
        try {
            // Any exception raised while the components are built is only printed, and
            // construction still completes.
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
        jLabel3.setBorder(border2);
        jLabel3.setText(l.s("Value text pairs for content of the list"));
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
        // Five rows of one column each hold New, Delete, a blank spacer label, Up and Down, in the
        // order they are added below.
        gridLayout1.setColumns(1);
        gridLayout1.setHgap(4);
        gridLayout1.setRows(5);
        gridLayout1.setVgap(4);
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.setTitle(l.s("Define Entrys for Combo Box"));
        // Up and Down stay disabled until the selection listener finds exactly one selected row
        // with room to move.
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
        this.getContentPane().add(jLabel3, BorderLayout.NORTH);
        this.getContentPane().add(jPanel2, BorderLayout.SOUTH);
        jPanel2.add(ButtonOK, null);
        jScrollPane1.getViewport().add(TableOutputs, null);
        
        this.setSize(500,300);
        // getLocationOnScreen needs the parent to be showing on screen, and the dialog is placed
        // 120 pixels right of and 20 pixels below the parent.
        this.setLocation(parent.getLocationOnScreen().x + 120, parent.getLocationOnScreen().y + 20);
        
        model = new ItemsModel();
        TableOutputs.setModel(model);
        // Only the Text column gets the custom Ci18nString editor, while Value uses the table's
        // default editor and stores a String.
        TableOutputs.getColumnModel().getColumn(1).setCellEditor(new Ci18nStringTableCellEditor(this));
        TableOutputs.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            
            public void valueChanged(ListSelectionEvent listSelectionEvent) {
                // With a single row selected, Up is enabled for any row but the first and Down for
                // any row but the last. For example, row 0 of 3 enables only Down, and row 2 of 3
                // enables only Up.
                if (TableOutputs.getSelectedRowCount() == 1) {
                    ButtonUp.setEnabled(TableOutputs.getSelectedRow() > 0);
                    ButtonDown.setEnabled(TableOutputs.getSelectedRow() < (TableOutputs.getRowCount() -1)); // da nicht mehr als einer gewählt ist, stimmen die Indices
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
    
    /**
     * Each earlier removal shifts the later indices down by one, and k makes up for that. For
     * example, selected rows {1,3} remove index 1 and then index 3-1=2. This relies on the
     * selected rows arriving in ascending order.
     */
    void ButtonLoesch_actionPerformed(ActionEvent e) {
        int[] to_delete = this.TableOutputs.getSelectedRows();
        int k=0;
        for (int i=0; i<to_delete.length; i++) {
            items.remove(to_delete[i] - k);
            k++;
        }
        model.reload();
    }
    
    void ButtonOK_actionPerformed(ActionEvent e) {
        dispose(); //close
    }
    
    /**
     * Runs only when the button is enabled, which means exactly one row is selected and row is at
     * least 1. It swaps row with row-1, and after reload clears the selection it selects row-1
     * again so the listener updates the buttons.
     */
    void ButtonUp_actionPerformed(ActionEvent e) {
        int row = TableOutputs.getSelectedRow();
        Object t = items.get(row-1);
        items.set(row-1, items.get(row));
        items.set(row, t);
        model.reload();
        this.TableOutputs.setRowSelectionInterval(row-1, row-1);
    }    
    
    /**
     * Mirrors the Up action. With row 1 of 3 selected, the elements at 1 and 2 swap and row 2 ends
     * up selected, which then disables Down because it is the last row.
     */
    void ButtonDown_actionPerformed(ActionEvent e) {
        int row = TableOutputs.getSelectedRow();
        
        Object t = items.get(row+1);
        items.set(row+1, items.get(row));
        items.set(row, t);
        
        model.reload();
        
        this.TableOutputs.setRowSelectionInterval(row+1, row+1);
    }    
    
    
}
