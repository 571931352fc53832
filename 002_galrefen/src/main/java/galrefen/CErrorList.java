package galrefen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import net.n3.nanoxml.IXMLElement;

/**
 * Dialog that shows the device event log. Entries arrive one at a time through newValue (parameter
 * 140) and are shown with descriptions looked up in errors.xml by code.
 */
public class CErrorList extends JDialog implements ValueChangeListener
{
	private JScrollPane jScrollPane1 = new JScrollPane();

	private JPanel ButtonPanel = new JPanel();
	private JButton CloseButton = new JButton();
	private JButton GetButton = new JButton();
	private JTable ErrorTable = new JTable();
	private CErrorListModel model = new CErrorListModel();
	private IXMLElement XMLErrorDesc = null;

	/**
	 * Newest entry first: add() always inserts at index 0, so row 0 is the latest event received.
	 */
	Vector Errors	= new Vector();

	private JButton SaveButton = new JButton();
	/**
	 * Taken from a shared counter so this dialog's change listeners can be removed by id in
	 * dispose().
	 */
	private int myId = ++CUiObjectParameter.id_count;
	private JButton jButton1 = new JButton();
	private JLabel WaitLabel = new JLabel("Wait");
	/**
	 * Counts 100 ms timer ticks since the last received value. Past 10 the read is treated as
	 * finished.
	 */
	private int timer_count = 0;

	private CErrorGraph PaintLabel = new  CErrorGraph();

	public CErrorList(JFrame parent) throws HeadlessException
	{
		super(parent);

		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * One log entry. time is the sum of delays since the last reset event, and time_absolute is
	 * the sum since the first entry in the list.
	 */
	public class CErr
	{
		int code;
		int delay;
		int time;		// time since last reset in seconds
		int time_absolute;
	}

	public class CErrorListModel extends AbstractTableModel
	{
		public int getRowCount()
		{
			return Errors.size();
		}

		public int getColumnCount()
		{
			return 4;
		}

		public String getColumnName(int col)
		{
			switch (col)
			{
			case 0:
				return ".";
			case 1:
				return "Error";
			case 2:
				return "Time";
			case 3:
				return "Descr.";
			}

			return "";
		}

		public Object getValueAt(int row, int col)
		{
			// Descriptions are searched linearly on every cell request. The first child whose Code
			// attribute matches wins, and -1 is the default when the attribute is missing.
			CErr err = (CErr)Errors.get(row);

			IXMLElement XMLEntry = null;

			if(XMLErrorDesc != null)
				for( int i = 0; i < XMLErrorDesc.getChildrenCount(); i++ )
				{
					IXMLElement XMLTmp = XMLErrorDesc.getChildAtIndex(i);
					if(XMLTmp.getAttribute("Code",-1) == err.code)
					{
						XMLEntry = XMLTmp;
						break;
					}
				}
			
			switch (col)
			{
				case 0:
					// A Type other than the four known ones, or a missing entry, leaves the icon
					// cell empty.
					if(XMLEntry != null)
					{
						if(XMLEntry.getAttribute("Type","").equalsIgnoreCase("Good"))
							return new ImageIcon(CMainFrame.class.getResource("OK.gif"));
						else if(XMLEntry.getAttribute("Type","").equalsIgnoreCase("Critical"))
							return new ImageIcon(CMainFrame.class.getResource("ERROR.gif"));						
						else if(XMLEntry.getAttribute("Type","").equalsIgnoreCase("Warning"))
							return new ImageIcon(CMainFrame.class.getResource("WARNING.png"));						
						else if(XMLEntry.getAttribute("Type","").equalsIgnoreCase("Info"))
							return new ImageIcon(CMainFrame.class.getResource("NONE.gif"));
					}
					
					return null;
				case 1:
					return new Integer(err.code);
				case 2:
				{
					// Shows seconds as m:ss, for example time 125 gives "2:05 ".
					String s = ""+(err.time%60);
					if(s.length()==1) s = "0"+s;
					s = ""+(err.time/60)+":"+s+" ";
					return s;
				}
				case 3:
					if(XMLEntry != null)
					{
						IXMLElement XMLUseText = null;
						for( int p = 0; p < XMLEntry.getChildrenCount(); p++ )
						{
							IXMLElement XMLText = XMLEntry.getChildAtIndex(p);
							// The last child matching the default locale language is used. If none
							// matches, the last "en" child is used instead.
							if(XMLText.getAttribute("Lang","").equalsIgnoreCase(Locale.getDefault().getLanguage()))
								XMLUseText = XMLText;
						}
						if(XMLUseText == null)
						{
							for( int p = 0; p < XMLEntry.getChildrenCount(); p++ )
							{
								IXMLElement XMLText = XMLEntry.getChildAtIndex(p);
								if(XMLText.getAttribute("Lang","").equalsIgnoreCase("en"))
									XMLUseText = XMLText;
							}							
						}
						// XMLUseText is null here when the entry has neither a locale nor an "en"
						// text child.
						return XMLUseText.getAttribute("Short","???");
					}
					else
						return "-- no description --";
			}

			return "";
		}

		public Class getColumnClass(int columnIndex) 
		{
		    switch (columnIndex) 
		    {
				case 0:
					return Icon.class;
	
				case 1:
					return Integer.class;
	
				case 2:
					// The time column is reported as Integer although getValueAt returns a String
					// for it.
					return Integer.class;
	
			    case 3:
			        return String.class;
			    }
		    
		    return Object.class;
		}

		/**
		 * Recomputes times after each insert. Since entries are stored newest first, delays
		 * accumulate from the newest toward the oldest. For example, delays 10, 5, 7 with a reset
		 * code on the second entry give times 10, 0, 7.
		 */
		public void reload()
		{
			int time = 0;
			int time_absolute = 0;
			for(int i = 0; i < Errors.size(); i++)
			{
				CErr err = (CErr)Errors.get(i);
				time += err.delay;
				time_absolute += err.delay;
				// Codes 14, 1 and 2 restart the relative time after they are added. The absolute
				// time keeps running.
				if(err.code == 14 || err.code == 1 || err.code == 2)
					time = 0;	// we reset the time after this error

				err.time = time;
				err.time_absolute = time_absolute;
			}

			PaintLabel.setData(Errors,XMLErrorDesc);
			
			fireTableDataChanged();
		}
		
		public void clear()
		{
			Errors.clear();
			fireTableDataChanged();
		}
		
		public void add(int error)
		{
			// Values 240 and up are not events: they set the delay of the newest entry, so 240
			// gives 1 and 245 gives 6. This requires a prior event, because Errors.get(0) fails on
			// an empty list.
			if(error >= 240)	// values from 240 on are interpreted as delta time
				((CErr)Errors.get(0)).delay = error-240+1;
			else
			{
				CErr err = new CErr();

				err.code = error;

				// Code 0 gets a fixed delay of 10. Other codes keep 0 until a following 240+ value
				// sets their delay.
				if(error == 0)
					err.delay = 10;

				Errors.add(0, err);
			}			
		}
	}

	/**
	 * Renders String cells and gives rows whose text starts with "Reset" a light gray background.
	 * A null value would fail at startsWith.
	 */
	public class CErrorListCellRenderer
	    extends DefaultTableCellRenderer
	{
	  JLabel renderLabel = new JLabel();

	  public Component getTableCellRendererComponent(JTable table
	           , Object value, boolean isSelected, boolean hasFocus,
	          int row, int column)
	  {
		  Component c = super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
		  String str = (String)value;
		  renderLabel.setText(str);
		  renderLabel.setOpaque(true);
		  if( str.startsWith("Reset") == true )
			  renderLabel.setBackground(Color.lightGray);
		  else
			  renderLabel.setBackground(c.getBackground());
		  renderLabel.setForeground(c.getForeground());
		  return renderLabel;
	    }
	}
	
	private void jbInit() throws Exception
	{
		CloseButton.setIcon(new ImageIcon(CErrorList.class.getResource("OK.gif")));
		CloseButton.setText("Close");
		CloseButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				CloseButton_actionPerformed(e);
			}
		});

		GetButton.setIcon(new ImageIcon(CErrorList.class.getResource("loadFile.gif")));
		GetButton.setText("Get 100 Entries");
		GetButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				GetButton_actionPerformed(e);
			}
		});

		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		setTitle("Event Log");

		SaveButton.setIcon(new ImageIcon(CErrorList.class.getResource("saveFile.gif")));
		SaveButton.setText("Save Log");
		SaveButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				SaveButton_actionPerformed(e);
			}
		});

		jButton1.setIcon(new ImageIcon(CErrorList.class.getResource("openFile.png")));
		jButton1.setText("Get All Entries");
		jButton1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jButton1_actionPerformed(e);
			}
		});

		
		WaitLabel.setBackground(UIManager.getColor("window"));
		WaitLabel.setOpaque(true);
		WaitLabel.setRequestFocusEnabled(true);
		WaitLabel.setHorizontalAlignment(SwingConstants.CENTER);
		WaitLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		WaitLabel.setIcon(new ImageIcon(CErrorList.class.getResource("waiticon.gif")));
		WaitLabel.setText("Read Data");
		WaitLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		
		PaintLabel.setBorder(BorderFactory.createLoweredBevelBorder());
		PaintLabel.setMinimumSize(new Dimension(34, 50));
		PaintLabel.setPreferredSize(new Dimension(34, 50));
		PaintLabel.setText("jLabel1");
		ButtonPanel.add(jButton1, null);
		ButtonPanel.add(GetButton, null);
		ButtonPanel.add(SaveButton, null);
		getContentPane().add(jScrollPane1, BorderLayout.CENTER);
		getContentPane().add(ButtonPanel, BorderLayout.SOUTH);
		ButtonPanel.add(CloseButton, null);
		getContentPane().add(PaintLabel,BorderLayout.NORTH);
			
		jScrollPane1.getViewport().add(ErrorTable, null);

		ErrorTable.setModel(model);
		
		
		ErrorTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		ErrorTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
		    public void valueChanged(ListSelectionEvent listSelectionEvent)
		    {
				// Because selection is single interval, start to stop-1 covers all selected rows.
				// Their absolute times bound the range drawn in the graph.
				int start = ErrorTable.getSelectedRow();
				int stop = ErrorTable.getSelectedRow()+ErrorTable.getSelectedRowCount();

				// An empty or one-row selection shows the whole time span instead.
				if(start < 0 || ErrorTable.getSelectedRowCount() < 2)
					PaintLabel.setTimeAll();
				else
				{
					if(start >= 0)
					{
						int min = ((CErr)Errors.get(start)).time_absolute;
						int max = ((CErr)Errors.get(stop-1)).time_absolute;
						PaintLabel.setTime(min,max);
					}
				}
		    }
		});

		XMLErrorDesc = CXMLHelper.loadXML(new File("errors.xml"));
		
		ErrorTable.getColumnModel().getColumn(0).setPreferredWidth(20);
		ErrorTable.getColumnModel().getColumn(0).setMaxWidth(20);
		ErrorTable.getColumnModel().getColumn(1).setPreferredWidth(60);
		ErrorTable.getColumnModel().getColumn(2).setPreferredWidth(60);
		ErrorTable.getColumnModel().getColumn(3).setPreferredWidth(450);
		
		// Parameter 140 is the channel on which log entries arrive as newValue calls. Without it
		// the dialog receives no data.
		CParameter p = (CParameter)CParameter.getParameterFromId(140);
		
		if(p != null)
			p.addChangeListener(this,myId);
		
		
		ErrorTable.setDefaultRenderer(String.class, new CErrorListCellRenderer());
		
	    // This timer is never stopped here. It keeps polling every 100 ms and restores the table
	    // once values stop arriving.
	    Timer t = new Timer(100, new ActionListener() {
	        public void actionPerformed(ActionEvent e) 
	        {
	        	timer_action();
	        }});
	    t.start();
 	}

	public void dispose()
	{
		// Listeners are removed before disposing so that entries stop being delivered to a closed
		// dialog.
		CParameter.cleanupListenersForId(myId);
		super.dispose();
	}

	void CloseButton_actionPerformed(ActionEvent e)
	{
		dispose();
	}

	void SaveButton_actionPerformed(ActionEvent e)
	{
		JFileChooser chooser = new JFileChooser();
		
		chooser.setCurrentDirectory(new File("log"));

		chooser.setSelectedFile(new File("log.pdf"));
		
	    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

	    chooser.setFileFilter(new FileFilter()
	    {
	        public boolean accept(File f)
	        {
	            if (f.getName().toLowerCase().endsWith(".pdf") || f.isDirectory()) 
	            {
	                return true;
	            } 
	            else 
	                return false;
	        }

	        public String getDescription() 
	        {
	            return "PDF Files (*.pdf)";
	        }
	    });

	    int returnVal = chooser.showSaveDialog(this);

	    if(returnVal == JFileChooser.APPROVE_OPTION) 
	    {	    	
			this.setCursor(new Cursor(Cursor.WAIT_CURSOR));		    	
	    	// Writes the PDF synchronously on the event thread. The wait cursor is shown only for
	    	// the duration of that call.
	    	new CPdfLog(Errors,chooser.getSelectedFile());
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	    }
	}

	void GetButton_actionPerformed(ActionEvent e)
	{
		// The list is cleared before the request so the reply rebuilds it from scratch. Parameter
		// 107 is set to 63 here, while Get All uses 64.
		model.clear();

		CParameter p = (CParameter)CParameter.getParameterFromId(107);
		p.adjust(new CAdjustment(myId,107,63));
		timer_count = 0;
		// The buttons stay disabled and the wait label stays shown until timer_action sees one
		// second with no new value.
		GetButton.setEnabled(false);
		jButton1.setEnabled(false);
		SaveButton.setEnabled(false);		
		jScrollPane1.getViewport().remove(ErrorTable);
		jScrollPane1.getViewport().add(WaitLabel, null);
	}

	boolean has_new = false;
	
	public void newValue(CAdjustment a)
	{
		{
			model.add(a.getValue());

			model.reload();

			int pos = model.getRowCount()-1;

			ErrorTable.revalidate();
			ErrorTable.scrollRectToVisible(ErrorTable.getCellRect(pos,pos, true));
			ErrorTable.repaint();
			has_new = true;
			// Each received value restarts the one-second idle window.
			timer_count = 0;
		}
	}

	void jButton1_actionPerformed(ActionEvent e)
	{
		model.clear();

		CParameter p = (CParameter)CParameter.getParameterFromId(107);
		// Same as GetButton_actionPerformed, but requests with value 64.
		p.adjust(new CAdjustment(myId,107,64));
		timer_count = 0;
		GetButton.setEnabled(false);
		jButton1.setEnabled(false);
		SaveButton.setEnabled(false);		
		jScrollPane1.getViewport().remove(ErrorTable);
		jScrollPane1.getViewport().add(WaitLabel, null);
	}
	
	void timer_action()
	{
		timer_count++;
		if(timer_count > 10)		// no new value for one second
		{
			GetButton.setEnabled(true);
			jButton1.setEnabled(true);
			SaveButton.setEnabled(true);
			jScrollPane1.getViewport().remove(WaitLabel);
			jScrollPane1.getViewport().add(ErrorTable, null);

			int pos = ErrorTable.getRowCount()-1;

			// A table with a single row is never auto-selected, because pos must be above 0.
			if(pos > 0)
			{
				if(has_new)
				{
					ErrorTable.setRowSelectionInterval(pos,pos);
					ErrorTable.scrollRectToVisible(ErrorTable.getCellRect(pos,pos, true));
					ErrorTable.repaint();
					this.repaint();
				}
				has_new = false;
			}
		}
	} 
}
