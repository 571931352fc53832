/*
 * Dialog that shows a table inside a scroll pane, with Cancel and Select buttons in a bottom
 * panel. The constructor sets the close behaviour, builds the layout in jbInit and then packs the
 * dialog, so its size comes from its components' preferred sizes.
 */
package jalrinex;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class CUsbSelect extends JDialog
{
  JPanel panel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JScrollPane ScrollPaneSelect = new JScrollPane();
  JPanel jPanel1 = new JPanel();
  JButton jButton1 = new JButton();
  JButton jButton2 = new JButton();
  JTable TableSelect = new JTable();

  public CUsbSelect (Frame frame, String title, boolean modal)
  {
    super(frame, title, modal);
    try
    {
      // Closing the window disposes the dialog and releases its resources, rather than only hiding
      // it.
      this.setDefaultCloseOperation(this.DISPOSE_ON_CLOSE);
      jbInit();
      pack();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public CUsbSelect()
  {
    // The no-argument form gives the dialog a new, unshown parent Frame and makes it non-modal.
    this(new Frame(), "CUsbSelect", false);
  }

  private void jbInit() throws Exception
  {
    panel1.setLayout(borderLayout1);
    jButton1.setText("Select");
    jButton2.setText("Cancel");

    this.getContentPane().add(panel1);
    panel1.add(ScrollPaneSelect,  BorderLayout.CENTER);
    ScrollPaneSelect.getViewport().add(TableSelect);

    this.getContentPane().add(jPanel1,BorderLayout.SOUTH);
    // jPanel1 keeps the default FlowLayout, so the order of adding puts Cancel to the left of
    // Select.
    jPanel1.add(jButton2);
    jPanel1.add(jButton1);

  }
}
