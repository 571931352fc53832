/*
 * Dialog that lists the tabs of a JTabbedPane in a table and lets the user rename them, resize
 * them, set their icons, add, delete and reorder them. The table model stores nothing itself: row
 * n is tab n, and its component is a JScrollPane whose first viewport child is a CUiObjectPanel.
 * Every button handler changes panelpane first and then calls model.reload so the table re-reads
 * it. Selecting exactly one row also selects that tab and enables the move buttons according to
 * the row's position.
 */
package galrefen;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class CMainFramePanelList extends JDialog {
	  private JScrollPane ScrollPaneList = new JScrollPane();
	  private JPanel jPanel1 = new JPanel();
	  private JButton ButtonClose = new JButton();
	  private JPanel jPanel2 = new JPanel();
	  private JButton ButtonNeu = new JButton();
	  private JButton ButtonDel = new JButton();
	  private JTable TablePanels = new JTable();
	  private GridLayout gridLayout1 = new GridLayout();
	  private JFrame   parent;
	  private JTabbedPane panelpane;
	  /**
	   * Created in jbInit and kept for the dialog's lifetime; each handler calls its reload after
	   * changing panelpane.
	   */
	  private CMainFramePanelListModel model;

	  public CMainFramePanelList(JFrame parent,JTabbedPane panelpane) throws HeadlessException {
	    super(parent);
	    this.parent = parent;
	    this.panelpane = panelpane;
	    try
	    {
	      jbInit();
	    }
	    catch(Exception e)
	    {
	      e.printStackTrace();
	    }
	  }
	  
	  /**
	   * Reads and writes go straight to the tab at the row index and to the CUiObjectPanel inside
	   * that tab's scroll pane.
	   */
	  public class CMainFramePanelListModel extends AbstractTableModel {

	public CMainFramePanelListModel()
	    {
	    }

	 
	    public int getRowCount() {
	      // The table has three fewer rows than panelpane has child components, so 5 components
	      // give 2 rows.
	      return panelpane.getComponentCount()-3;
	    }
	    public int getColumnCount() {
	      // Only columns 0 to 3 are named and handled, so column 4 falls to the defaults: an empty
	      // header, an empty value, and setValueAt does nothing with it.
	      return 5;
	    }

	    public String getColumnName(int col) {
	      switch (col) {
	        case 0:
	        	return l.s("Name");
	        case 1:
	          return l.s("Width");
	        case 2:
	          return l.s("Height");
	        case 3:
	          return l.s("Icon");
	      }
	      return "";
	    }
	    public Object		getValueAt(int row, int col)
	    {
	      JScrollPane         p = (JScrollPane)panelpane.getComponentAt(row);
	      CUiObjectPanel e = (CUiObjectPanel) p.getViewport().getComponent(0);

          switch (col)
	      {
	        case 0:
	    	    return e.getI18nName();
	        case 1:
	          // Sizes go out as strings, so edited cells come back as strings that setValueAt
	          // parses.
	          return ""+e.getPreferredSize().width;
	        case 2:
	          return ""+e.getPreferredSize().height;
	        case 3:
	          return e.getIconImagePath();
	      }
	      return "";
	    }

	    public boolean		isCellEditable(int row, int col) 
	    {
	        return true;
	    }
	    
	    public void setValueAt(Object value, int row, int col)
	    {
	      JScrollPane         p     = (JScrollPane)panelpane.getComponentAt(row);
	      CUiObjectPanel e = (CUiObjectPanel) p.getViewport().getComponent(0);

	      int    w,h;
	      
	      switch (col)
	      {
	        case 0:
	        	// The value is cast to the type the Ci18nStringTableCellEditor set in jbInit
	        	// supplies, and the tab title is then refreshed from the panel's name.
	        	e.setI18nName((Ci18nString) value);
	        	panelpane.setTitleAt(row,e.getI18nName().toString());
	          break;
	        case 1:
	          // Integer.decode also accepts hex and octal, so "0x40" gives width 64, and text that
	          // is not a number throws NumberFormatException; the height is kept as it was.
	          w = Integer.decode((String)value);
	          h = e.getPreferredSize().height;
	          // Both sizes are set: the viewport lays out by the preferred size, and the current
	          // size makes the change show at once.
	          e.setPreferredSize(new Dimension(w,h));
	          e.setSize(new Dimension(w,h));
	          break;
	        case 2:
	          w = e.getPreferredSize().width;
	          h = Integer.decode((String)value);
	          e.setPreferredSize(new Dimension(w,h));
	          e.setSize(new Dimension(w,h));
	          break;
	        case 3 :
	          e.setIconImagePath((String)value);
	          // The path is stored as given, but the tab icon is loaded relative to
	          // CMainClass.home_path.
	          panelpane.setIconAt(row,new ImageIcon(CMainClass.home_path+File.separator+(String)value));
	          break;
	        default :
	          break;
	      }
	    }
	    
	    public void reload()
	    {
	      fireTableDataChanged();
	    }

	  }
	  
	  private void jbInit() throws Exception
	  {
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

	    // Ten rows by one column stacks the side buttons vertically with 2-pixel gaps.
	    jPanel2.setLayout(gridLayout1);
	    gridLayout1.setColumns(1);
	    gridLayout1.setHgap(2);
	    gridLayout1.setRows(10);
	    gridLayout1.setVgap(2);
	    
	    setTitle(l.s("Manage Panels"));
		// Up and down stay disabled until the selection listener below sees exactly one selected
		// row.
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
		jLabel1.setText("");
	    getContentPane().add(ScrollPaneList, BorderLayout.CENTER);
	    ScrollPaneList.getViewport().add(TablePanels, null);
	    getContentPane().add(jPanel1, BorderLayout.SOUTH);
	    jPanel1.add(ButtonClose, null);
	    getContentPane().add(jPanel2, BorderLayout.WEST);
	    jPanel2.add(ButtonNeu, null);
	    jPanel2.add(ButtonDel, null);
	    jPanel2.add(jLabel1, null);
	    jPanel2.add(ButtonUp, null);
	    jPanel2.add(ButtonDown, null);
	    setSize(new Dimension(904, 300));
	    // The dialog opens 100 pixels right of and below the parent frame's corner.
	    setLocation(parent.getX()+100,parent.getY()+100);
	    
	    model = new CMainFramePanelListModel();
	    TablePanels.setModel(model);
	    
	    TablePanels.getColumnModel().getColumn(0).setCellEditor(new Ci18nStringTableCellEditor(this));
	    
	    TablePanels.getSelectionModel().addListSelectionListener(new ListSelectionListener()
	      {
	       public void valueChanged(ListSelectionEvent listSelectionEvent)
	       {
	         // With exactly one row selected, that tab is selected too; up is allowed unless the
	         // row is the first and down unless it is the last, and any other selection disables
	         // both.
	         if (TablePanels.getSelectedRowCount() == 1)
	         {
	            panelpane.setSelectedIndex(TablePanels.getSelectedRow());
	    	    ButtonUp.setEnabled(TablePanels.getSelectedRow() > 0);
	    	    ButtonDown.setEnabled(TablePanels.getSelectedRow() < TablePanels.getRowCount()-1);		
	         } 
	         else
	         {
	      	   ButtonUp.setEnabled(false);
	    	   ButtonDown.setEnabled(false);		
	         }
	        }
	      });
	    
	  }
	  
	  void ButtonClose_actionPerformed(ActionEvent e)
	  {
	    dispose();
	  }

	  void ButtonNeu_actionPerformed(ActionEvent e)
	  {
	    CUiObjectPanel PanelEditTmp = new CUiObjectPanel();
	    JScrollPane ScrollPaneTmp  = new JScrollPane();
	    // The new tab is appended with the title "Neu" and holds a 1000x1000 edit panel with no
	    // layout manager, so its children are placed by absolute position.
	    panelpane.add(ScrollPaneTmp,"Neu");
	    ScrollPaneTmp.getViewport().add(PanelEditTmp, null);
	    PanelEditTmp.setPreferredSize(new Dimension(1000, 1000));
	    PanelEditTmp.setLayout(null);
	    PanelEditTmp.setEditMode(true);
	    model.reload();
	  }
	  
	  void ButtonDel_actionPerformed(ActionEvent e)
	  {
	    // Selected rows come back in ascending order, and each removal shifts later tabs down by
	    // one, so k subtracts the tabs already removed; rows 1 and 3 remove tab 1, then tab 2,
	    // which was formerly tab 3.
	    int[] to_delete = TablePanels.getSelectedRows();
	    int k = 0;
        for (int i = 0; i < to_delete.length; i++)
        {
          panelpane.remove(to_delete[i]-k);
          k++;
        }
	    model.reload();
	  }

	  /**
	   * These field initializers run before the constructor body, so the buttons exist when jbInit
	   * configures them.
	   */
	  JButton ButtonUp = new JButton();
	  JButton ButtonDown = new JButton();
	  JLabel jLabel1 = new JLabel();
	  
	  void ButtonUp_actionPerformed(ActionEvent e)
	  {
	    // The tab's component, icon, title and tooltip are saved, and the tab is removed and
	    // reinserted one place earlier; the button is only enabled when row is above 0.
	    int  row = TablePanels.getSelectedRow();
	    JScrollPane         t = (JScrollPane)panelpane.getComponentAt(row);
	    Icon    i = panelpane.getIconAt(row);
	    String title = panelpane.getTitleAt(row);
	    String tooltip = panelpane.getToolTipTextAt(row);
	    panelpane.removeTabAt(row);
	    panelpane.insertTab(title,i,t,tooltip,row-1);
	    panelpane.revalidate();
	    // reload fires a full data change, which clears the table selection, so the moved row is
	    // selected again afterwards; that also runs the selection listener, which selects the tab
	    // and updates the buttons.
	    model.reload();
	    TablePanels.setRowSelectionInterval(row-1,row-1);
	    this.repaint();
	  }

	  void ButtonDown_actionPerformed(ActionEvent e)
	  {
	    // Mirror of the up move; the button is only enabled when row is not the last, so row+1 is
	    // a valid index.
	    int  row = TablePanels.getSelectedRow();
	    JScrollPane         t = (JScrollPane)panelpane.getComponentAt(row);
	    Icon    i = panelpane.getIconAt(row);
	    String title = panelpane.getTitleAt(row);
	    String tooltip = panelpane.getToolTipTextAt(row);
	    panelpane.removeTabAt(row);
	    panelpane.insertTab(title,i,t,tooltip,row+1);
	    panelpane.revalidate();
	    model.reload();
	    TablePanels.setRowSelectionInterval(row+1,row+1);
	    this.repaint();
	  }

}
