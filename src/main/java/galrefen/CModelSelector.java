/*
 * Dialog for choosing a model preset. The left tree mirrors the folder structure under
 * home_path/presets, and the right table shows a CModelSelectorModel built for the selected
 * folder. Each tree click replaces that model. On Select, the chosen row's file is loaded as XML,
 * and each VALUE element carrying Register and Value attributes adjusts the matching parameter if
 * that parameter has setOnLoad set. Every such adjustment is tagged with this dialog's source id.
 */
package galrefen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.MutableTreeNode;

import net.n3.nanoxml.IXMLElement;

public class CModelSelector extends JDialog {
	  private JPanel jPanel1 = new JPanel();
	  private JButton ButtonSelect = new JButton();
	  private JButton ButtonCancel = new JButton();
	  /**
	   * Takes the next value of the shared CUiObjectParameter.id_count and is passed as the source
	   * of every adjustment this dialog applies.
	   */
	  private int mySourceId = ++CUiObjectParameter.id_count;
	  
	  /**
	   * Initial model; jbInit replaces it through jTree1_mouseClicked when a tree row is selected.
	   */
	  public CModelSelectorModel model = new CModelSelectorModel("Mikado");
	  private JSplitPane MainSplitPane = new JSplitPane();
	  private JScrollPane jScrollPane2 = new JScrollPane();
	  private JTree jTree1;
	  private JScrollPane jScrollPane1 = new JScrollPane();
	  private JTable TableList = new JTable();

	  /**
	   * Draws each folder node as a raised-bevel tile that shows only an icon, with its background
	   * depending on selection.
	   */
	  private static class MyTreeCellRenderer extends DefaultTreeCellRenderer {

			@Override
			public int getHeight() {
			    return 42;
			}
			
	        public Component getTreeCellRendererComponent(JTree tree,
					    Object value, boolean selected, boolean expanded,
					    	boolean lea, int row, boolean hasFocus)
	    	{
	     
	        	super.getTreeCellRendererComponent(tree, value, selected, expanded, lea, row, hasFocus);
	        	
	        	DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) value;
	        	
	        	// The node's string is its path relative to presets, such as ./Mikado, so each
	        	// folder supplies its own folder.png.
	        	ImageIcon i = new ImageIcon(CMainClass.home_path+File.separator+"presets"+File.separator+value+File.separator+"folder.png");
	        	
	        	setOpaque(true);
		        if (selected)
		        	setBackground(Color.decode("0x54fbf9"));
		        else	
		        	setBackground(Color.decode("0xFCFCFC"));
	        	setForeground(Color.black);
	        	setIcon(i);

	        	setText("");
	        	setBorder(BorderFactory.createRaisedBevelBorder());
	        	
	            return this;
	       }
	}
	  
	  public CModelSelector(JFrame frame) throws HeadlessException {
	    super(frame);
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
	 * Recurses through presets/<path>, adding one child node per subdirectory whose user object is
	 * the path relative to presets, such as ./Mikado/Sub; plain files are skipped.
	 */
	public void getNodes(MutableTreeNode parent,String path)
	 {
			
			File f = new File(CMainClass.home_path+File.separator+"presets"+File.separator+path);
			File[] files =  f.listFiles();
			Arrays.sort(files);
			
			for (int i=0;i<files.length; i++)
			{
				if (files[i].isDirectory())
				{
					MutableTreeNode node1 =  new DefaultMutableTreeNode(path+File.separator+files[i].getName());
					// Entries follow the sorted order, except that a directory named Mikado, in
					// any case, goes first, so Alpha, mikado, Zeta becomes mikado, Alpha, Zeta.
					if (files[i].getName().equalsIgnoreCase("Mikado"))
						parent.insert(node1,0);
					else	
						parent.insert(node1, parent.getChildCount());
					this.getNodes(node1,path+File.separator+files[i].getName());
				} 
			}  
	 	}
	  
	  private void jbInit() throws Exception
	  {
		  
		      // The root stands for the presets folder itself, so every child path starts with
		      // "./".
		      MutableTreeNode root = new DefaultMutableTreeNode(".");
			  this.getNodes(root,".");
		      
			  jTree1 = new JTree(root);
			  // Preselects the first row under the root if there is one, otherwise the root, then
			  // calls the click handler with a synthetic event so the table shows that folder's
			  // presets before the dialog opens.
			  if (jTree1.getRowCount() >= 2) 
			    jTree1.setSelectionRow(1);
				else	
			      jTree1.setSelectionRow(0);
			  jTree1_mouseClicked(new MouseEvent(this, 0, 0, 0, 0, 0, 0, true));

			  jTree1.setBackground(new Color(240,240,240));
			  jTree1.setCellRenderer(new MyTreeCellRenderer());
			  jTree1.setRowHeight(44);
			  // The handler reads the tree's current selection, not the event's position.
			  jTree1.addMouseListener(new MouseAdapter() {
			   public void mousePressed(MouseEvent e) {
			    jTree1_mouseClicked(e);
			   }
			  });
		  
		  ButtonSelect.setText(l.s("Select"));
		  ButtonSelect.addActionListener(new ActionListener() {
		      public void actionPerformed(ActionEvent e) {
		        ButtonSelect_actionPerformed(e);
		      }
		    });
		  ButtonCancel.setText(l.s("Cancel"));
		  ButtonCancel.addActionListener(new ActionListener() {
		      public void actionPerformed(ActionEvent e) {
		        ButtonCancel_actionPerformed(e);
		      }
		    });
		    
		  setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE );

		  this.setTitle(l.s("Select a Model Preset"));
		  jScrollPane2.setMinimumSize(new Dimension(25, 29));
		  jScrollPane2.setOpaque(true);
		  jScrollPane2.setPreferredSize(new Dimension(500, 440));
		  jScrollPane2.setRequestFocusEnabled(true);
		  jScrollPane2.setVerifyInputWhenFocusTarget(true);
	    
		  TableList.setGridColor(Color.lightGray);
	    
		  TableList.setModel(model);
		  TableList.setRowHeight(85);
		  MainSplitPane.setLastDividerLocation(220);
		  jScrollPane1.setPreferredSize(new Dimension(200, 300));
		  getContentPane().add(jPanel1, BorderLayout.SOUTH);
		  jPanel1.add(ButtonCancel, null);
		  jPanel1.add(ButtonSelect, null);
		  getContentPane().add(MainSplitPane, BorderLayout.CENTER);
		  jScrollPane1.getViewport().add(jTree1, null);
		  MainSplitPane.add(jScrollPane1, JSplitPane.LEFT);
		  MainSplitPane.add(jScrollPane2, JSplitPane.RIGHT);
		  jScrollPane2.getViewport().add(TableList, null);
		  // Applies to the columns the model reports as String.
		  TableList.setDefaultRenderer(String.class, new CModelSelectorCellRenderer());
		  MainSplitPane.setDividerLocation(240);
		  
		  // These widths are set again in jTree1_mouseClicked, because a new model rebuilds the
		  // columns.
		  TableList.getColumnModel().getColumn(0).setPreferredWidth(200);
		  TableList.getColumnModel().getColumn(1).setPreferredWidth(70);
		  TableList.getColumnModel().getColumn(2).setPreferredWidth(150);
		  
	  }
	  
	  void ButtonSelect_actionPerformed(ActionEvent e)
	  {
		  int sel = TableList.getSelectedRow();
		  IXMLElement XMLData = null;
		  
			try 
			{
				// With no row selected, sel is -1. The resulting exception is printed and the
				// dialog stays open.
				XMLData = CXMLHelper.loadXML(new File(model.getFileAt(sel)));
			    Enumeration           ERegs = XMLData.getChildrenNamed("VALUE").elements();
			    while(ERegs.hasMoreElements())
			    {
			      IXMLElement XMLValue = (IXMLElement) ERegs.nextElement();
			      // -10000 marks a missing attribute, and only entries with both values above it
			      // are applied, so Register=5 Value=-20000 is skipped.
			      int id = XMLValue.getAttribute("Register",-10000);
			      int val = XMLValue.getAttribute("Value",-10000);
			      if ((id > -10000) && (val > -10000))
			      {
				    CParameter   p = CParameter.getParameterFromId(id);
				    // Only parameters that exist and have setOnLoad set are changed, each through
				    // CParameter.adjustParameter tagged with this dialog's id.
				    if(p != null && (p.setOnLoad))
				        CParameter.adjustParameter(new CAdjustment(mySourceId,id,val));    			    	  
			      }
			    }
			} catch (Exception ex) { ex.printStackTrace(); return;}

		  this.dispose();
	  }
	  
	  void ButtonCancel_actionPerformed(ActionEvent e)
	  {
	    this.dispose();
	  }

	  void jTree1_mouseClicked(MouseEvent e) 
	  {
		  try
		  {
			 // With no selection, getSelectionPath returns null; the exception is swallowed and
			 // the table keeps its model.
			 MutableTreeNode node = (MutableTreeNode) jTree1.getSelectionPath().getLastPathComponent();
		  
			 // The node's string is its path relative to presets, and the new model is built from
			 // it.
			 model = new CModelSelectorModel(node.toString());
		     TableList.setModel(model);

			   // setModel recreates the table columns, so the preferred widths have to be applied
			   // again.
			   TableList.getColumnModel().getColumn(0).setPreferredWidth(200);
			   TableList.getColumnModel().getColumn(1).setPreferredWidth(70);
			   TableList.getColumnModel().getColumn(2).setPreferredWidth(150);
		  }
		   catch (Exception ex) {}
	  } 
	  

}
