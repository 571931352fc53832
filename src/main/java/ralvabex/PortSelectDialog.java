/*
 * Shows the ports from the Portlist singleton in a single-selection table, with the current choice
 * marked in advance. The constructor rescans first, so the table lists a fresh test of every port.
 * Select writes the chosen Port back to Portlist, closes the dialog and only then sends one
 * ActionEvent to each registered listener. Cancel and closing the window do not notify anyone.
 */
package ralvabex;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Lists the serial ports of Portlist. Select stores the chosen port in Portlist and tells the
 * action listeners, with the port name as action command.
 */
public class PortSelectDialog extends JDialog
{
  JPanel panel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JScrollPane ScrollPaneSelect = new JScrollPane();
  JPanel jPanel1 = new JPanel();
  JButton ButtonSelect = new JButton();
  JButton ButtonCancel = new JButton();
  JTable TableSelect = new JTable();
  PortTableModel model = new PortTableModel();

  Vector ports;
  /**
   * Listeners are called in the order they were added.
   */
  Vector actionListeners = new Vector();

  /**
   * Rows are the ports of Portlist: name and whether it could be opened.
   */
  class PortTableModel extends AbstractTableModel
  {
    public int getRowCount()
    {
      return ports.size();
    }

    public int getColumnCount()
    {
      return 2;
    }

    public String getColumnName(int columnIndex)
    {
      if (columnIndex == 0)
        return "Port";
      return "Status";
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
      Port p = (Port) ports.get(rowIndex);
      if (columnIndex == 0)
        return p.getName();
      // The status comes from the test made during the last scan, not from a check made now.
      return p.isTested() ? "ok" : "cannot be opened";
    }
  }

  public PortSelectDialog()
  {
    // Ownerless and modal, so setVisible(true) blocks the caller until Select or Cancel disposes
    // it.
    super((Frame) null, "Select Port", true);
    // The rescan comes before getPorts, because scanPorts swaps in a new vector and an earlier
    // reference would keep the old list.
    Portlist.getInstance().scanPorts();
    ports = Portlist.getInstance().getPorts();
    try
    {
      this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      jbInit();
      // pack sizes the dialog around the 300 by 150 table viewport and the button row.
      pack();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  private void jbInit() throws Exception
  {
    panel1.setLayout(borderLayout1);
    ButtonSelect.setText("Select");
    ButtonSelect.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ButtonSelect_actionPerformed(e);
      }
    });
    ButtonCancel.setText("Cancel");
    ButtonCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    TableSelect.setModel(model);
    TableSelect.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    TableSelect.setPreferredScrollableViewportSize(new java.awt.Dimension(300, 150));

    // The port chosen now is marked.
    String selected = Portlist.getInstance().getSelectedPort();
    for (int i = 0; i < ports.size(); i++)
      if (((Port) ports.get(i)).getName().equals(selected))
        TableSelect.setRowSelectionInterval(i, i);

    this.getContentPane().add(panel1);
    panel1.add(ScrollPaneSelect, BorderLayout.CENTER);
    ScrollPaneSelect.getViewport().add(TableSelect);

    this.getContentPane().add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(ButtonCancel);
    jPanel1.add(ButtonSelect);
  }

  public void addActionListener(ActionListener l)
  {
    actionListeners.add(l);
  }

  void ButtonSelect_actionPerformed(ActionEvent e)
  {
    int row = TableSelect.getSelectedRow();
    // With no row selected, Select does nothing and the dialog stays open.
    if (row < 0)
      return;
    Port p = (Port) ports.get(row);
    Portlist.getInstance().setSelectedPort(p);
    // By the time listeners are told, Portlist already holds the new port and the dialog is
    // closed.
    dispose();
    ActionEvent ev = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, p.getName());
    for (int i = 0; i < actionListeners.size(); i++)
      ((ActionListener) actionListeners.get(i)).actionPerformed(ev);
  }
}
