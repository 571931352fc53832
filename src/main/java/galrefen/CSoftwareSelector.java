/*
 * Shows a dialog that identifies a connected device by its serial number and firmware version,
 * then fetches the list of available software for it from a server over a TCP connection. The user
 * can load an installed option or open shop and info pages. Change events for parameters 510 to
 * 514 are debounced into a ten-digit hex serial, parameters 109 and 499 form the version string,
 * and a one-second timer invalidates the serial when those updates stop. Once a serial is stable,
 * num_detected sends a GET_SOFTWARE request, and the nested table model handles the INIT, RESULT
 * and USER_FIRMWARE replies to fill the table and start firmware updates. dispose releases the
 * timer, the connection and the parameter listeners registered under this dialog's id.
 */
package galrefen;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/**
 * Listens to parameter changes through newValue and to its own timer through actionPerformed; both
 * feed the serial validation state kept in the fields below.
 */
public class CSoftwareSelector extends JDialog implements ValueChangeListener, ActionListener {
  private JFrame parent;
  private JPanel PanelButtons = new JPanel();
  private JButton ButtonClose = new JButton();
  private JPanel PanelTitle = new JPanel();
  private JScrollPane ScrollPaneMain = new JScrollPane();
  private JTable TableMain = new JTable();
  private JTextField TextFieldSerial = new JTextField();
  private JButton ButtonBuy = new JButton();
  private Border border1;
  /**
   * One model instance is both the table's data and the data listener registered on connection, so
   * server replies land directly in the table.
   */
  private CSoftwareSelectorModel model = new CSoftwareSelectorModel();
  
  /**
   * One row of the server's software list, filled from the attributes of a RESULT child;
   * iInstalled and iVisible decide whether it is shown and which button it enables, and iOption is
   * sent back when loading firmware.
   */
  class SoftwareEntry
  {
    public String Sversion;
    public String sDescription;
    public String sFile;
    public int iInstalled;
    public int iVisible;
    public int iOption;
    public String sDrupalNode;
    /**
     * Compared with my_stabitype to pick out the entry that matches the device; it is 0 when the
     * attribute is missing.
     */
    public int iStabiType;
  }
  
  /**
   * Renders the String columns (version and description) as HTML, but returns the outer dialog's
   * render_text pane rather than itself, so one pane is reconfigured and reused for every cell.
   */
  class JTableTextRenderer extends JTextField implements TableCellRenderer {
      public JTableTextRenderer() {
          setOpaque(true);
      }
      public Component getTableCellRendererComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     boolean hasFocus,
                                                     int row, int column) {
          if (isSelected) {
              render_text.setBackground(table.getSelectionBackground());
          } else {
              // Unselected rows use plain white instead of the table's own background.
              render_text.setBackground(Color.white);
          }
          // The value is wrapped in html and font tags so the pane shows it in a sans-serif face;
          // a null value becomes the text null.
          String full="<html><font face=\"Helvetica, Arial, sans-serif\">"+value+"</font></html>";
          render_text.setContentType("text/html");
          render_text.setText(full);
          render_text.setEditable(false);
          return render_text;
      }
  }
  
  public static JPanel render_panel=new JPanel();
  public static JButton render_button = new JButton("Start");
  public static BorderLayout render_layout = new BorderLayout();
  
  /**
   * Shared by every cell that JTableTextRenderer paints.
   */
  public JEditorPane render_text = new JEditorPane();
  private JLabel LabelDevice = new JLabel();
  private JLabel LabelVersion = new JLabel();
  private JLabel jLabel1 = new JLabel();
  private JLabel jLabel2 = new JLabel();
  private JTextField TextFieldSerial1 = new JTextField();
  private JPanel jPanel1 = new JPanel();
  private JButton ButtonInfos = new JButton();
  private JButton ButtonLoad = new JButton();
  private VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  private JLabel jLabel3 = new JLabel();
  
  /**
   * Holds the software rows and handles the server protocol: get_data sends the request,
   * XMLDataChanged parses the replies, and ConnectionClosed closes the dialog.
   */
  public class CSoftwareSelectorModel extends AbstractTableModel implements ITcpDataListener
  {
    /**
     * Holds only SoftwareEntry objects that passed the installed-or-visible filter, in server
     * order; the row index equals the vector index.
     */
    Vector VSoftware = new Vector();
    String folder;
    
    public int getRowCount() {
      return VSoftware.size();
    }
    public int getColumnCount() {
      return 4;
    }
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
      return false; // not editable
    }
    public String getColumnName(int columnIndex) 
    {
      switch(columnIndex)
      {
      case 0:
        return ".";
      case 1:
        return "Version";
      case 2:
        return ".";
      case 3:
        return l.s("Description");
      default:
        return "";
      }
    }
    /**
     * Returning Icon for columns 0 and 2 lets JTable draw them with its built-in icon renderer,
     * while the String columns go to JTableTextRenderer.
     */
    public Class getColumnClass(int columnIndex) 
    {
      switch(columnIndex)
      {
      case 0:
        return Icon.class;
      case 1:
        return String.class;
      case 2:
        return Icon.class;
      case 3:
        return String.class;
      default:
        return Object.class;
      }
    }
    /**
     * Any failure, such as a malformed icon URL in column 0, is caught and turns the cell into an
     * empty string.
     */
    public Object getValueAt(int rowIndex, int columnIndex) 
    {
      SoftwareEntry e=(SoftwareEntry)VSoftware.get(rowIndex);
      try
      {
        switch(columnIndex)
        {
        case 0: 
        {
          // A new icon is built from the row's icon URL each time the cell is requested; TableMain
          // is set as its image observer so the table receives the image's updates.
          URL where=new URL(e.sFile);
          ImageIcon icon = new ImageIcon(where);
          icon.setImageObserver(TableMain);
          return icon;
        }
        case 1: // Version
          return e.Sversion;
        case 2:
          // Marks the row matching the device's version string and stabilizer type; with sVersion
          // 2.3.5 and my_stabitype 1, only rows with version 2.3.5 and stabitype 1 get the red
          // check.
          if(e.Sversion.equalsIgnoreCase(sVersion)&&(my_stabitype==e.iStabiType))
          {
            return new ImageIcon(CMainFrame.class.getResource("check_red.png"));
          }
          else
          {
            return new ImageIcon(CMainFrame.class.getResource("check_none.png"));
          }
        case 3: // Description
          return e.sDescription;
        default:
          return "";
        } 
      } catch (Exception ex)
      { 
        return "";
      }
    }
    
    /**
     * Requests the software list for sSerial; the reply arrives later as a RESULT element in
     * XMLDataChanged.
     */
    public void get_data()
    {
      try
      {
        // The DES key embeds sMyDate and the encrypted value is sMyRef, both set from the server's
        // INIT message; before that message they are empty strings.
        CStringKrypter sc=new CStringKrypter("DES","KEY_PREFIX_PLACEHOLDER+"+sMyDate+"KEY_SUFFIX_PLACEHOLDER");
        IXMLElement XMLRequest = new XMLElement("GET_SOFTWARE");
        XMLRequest.setAttribute("Authenticate","user:"+sc.encrypt(sMyRef));
        // The serial travels in the element content, not in an attribute.
        XMLRequest.setContent(sSerial);
        connection.send(XMLRequest);
      } catch (Exception ex){
        ex.printStackTrace();
      };
    }
    
    /**
     * Called when the serial becomes invalid, so rows from a previous device do not stay visible.
     */
    public void clear_data()
    {
      VSoftware.clear();
      fireTableDataChanged();
    }
    
    /**
     * Handles each element from the connection; names are matched case-insensitively, and since
     * the three names differ, an element is handled by at most one branch.
     */
    public void XMLDataChanged(IXMLElement XMLData) 
    {
      System.out.println("Data recived "+XMLData.getName());
      if(XMLData.getName().equalsIgnoreCase("INIT"))
      {
        // If the attributes are missing, ?? is stored instead.
        sMyDate=XMLData.getAttribute("Date","??");
        sMyRef=XMLData.getAttribute("Ref","??");
      }
      
      if(XMLData.getName().equalsIgnoreCase("RESULT"))
      {
        // Each RESULT rebuilds the list from scratch, replacing the old rows rather than merging
        // with them.
        VSoftware.clear();
        IXMLElement XMLSet=XMLData.getFirstChildNamed("SET");
        for(int i=0;i<XMLSet.getChildrenCount();i++)
        {
          IXMLElement XMLRow=XMLSet.getChildAtIndex(i);
          SoftwareEntry e=new SoftwareEntry();
          e.Sversion=XMLRow.getAttribute("version","");
          e.sDescription=XMLRow.getAttribute("firmware_description","");
          e.iInstalled=XMLRow.getAttribute("installed",0);
          e.iVisible=XMLRow.getAttribute("option_visible",0);
          e.iOption=XMLRow.getAttribute("index_dev_option",0);
          e.sFile=XMLRow.getAttribute("icon","");
          e.sDrupalNode=XMLRow.getAttribute("drupal_node","");
          try
          { // Testen, ob das Attribut "stabitype" vorhanden ist
            e.iStabiType=XMLRow.getAttribute("stabitype"  , 0);
          } catch (Exception excep)
          {
            e.iStabiType=0;
          }            
          // The title's version icon is set only when the stabilizer type is known (not -1) and
          // matches; if several rows match, the last one wins.
          if(e.Sversion.equalsIgnoreCase(sVersion)&&(my_stabitype>=0)&&(my_stabitype==e.iStabiType))
          {
            try
            {
              URL where = new URL(XMLRow.getAttribute("icon",""));
              ImageIcon icon = new ImageIcon(where);
              icon.setImageObserver(LabelVersion);
              LabelVersion.setIcon(icon);

            } catch (MalformedURLException e1)
            {
              e1.printStackTrace();
            }
          }
          // Rows that are neither installed nor visible are dropped, but they still take part in
          // the version icon check above and the device icon check below.
          if((e.iInstalled==1)||(e.iVisible==1))
          {
            VSoftware.add(e);
          }
          // The device icon comes from the first row of SET, even when that row is filtered out.
          if(i==0)
          {
            // Get Device Icon
            try
            {
              URL where = new URL(XMLRow.getAttribute("device_icon",""));
              ImageIcon icon = new ImageIcon(where);
              icon.setImageObserver(LabelDevice);
              LabelDevice.setIcon(icon);
            } catch (MalformedURLException e1)
            {
              e1.printStackTrace();
            }
          }
        }
        fireTableDataChanged();
      }
      
      // Reply to ButtonLoad's request: an ERROR child produces a message box, otherwise the
      // element content is the firmware handed to CUpdateHandler over the active transport.
      if(XMLData.getName().equalsIgnoreCase("USER_FIRMWARE"))
      {
        IXMLElement XMLError=XMLData.getFirstChildNamed("ERROR");
        if(XMLError!=null)
        {
          System.out.println("Firmware Tag recived ERROR="+XMLError.getContent());
          JOptionPane.showMessageDialog(null,"Error at loading Firmware: "+XMLError.getContent(),l.s("Error"),JOptionPane.ERROR_MESSAGE);
        }
        else
        {
          System.out.println("Good Firmware Tag recived");
          // Bluetooth is checked first, then USB, with the serial port as the fallback; over USB
          // the handler gets a null port.
          if(CMainClass.UseBluetooth)
          {
            JOptionPane.showMessageDialog(null,"No Firmware Updates over Bluetooth!!",l.s("Error"),JOptionPane.ERROR_MESSAGE);
          }
          else if(CMainClass.UseUsb)
          {
            new CUpdateHandler(null,XMLData.getContent(),parent);
          }
          else
          {
            if(CSerialSubsystem.getInstance().getPort()==null)
            {
              JOptionPane.showMessageDialog(null,l.s("Port not Available"),l.s("Error"),JOptionPane.ERROR_MESSAGE);
            }
            else
            {
              new CUpdateHandler(CSerialSubsystem.getInstance().getPort(),XMLData.getContent(),parent);
            }
          }
        }
      }
    }
    
    /**
     * The index is the view row from getSelectedRow, used directly as a model index.
     */
    public SoftwareEntry getEntry(int index)
    {
      return (SoftwareEntry)VSoftware.get(index);
    }
    
    /**
     * When the server connection closes, the whole dialog is closed through the outer dispose.
     */
    public void ConnectionClosed()
    {
      CSoftwareSelector.this.dispose(); 
    }
  }


  private CTcpConnection connection;
  /**
   * Dashes are shown until a serial is detected; newValue then replaces them with ten hex digits.
   */
  private String sSerial="----------";
  /**
   * Built by newValue as major.minor.patch from parameters 109 and 499.
   */
  private String sVersion="-------";

  /**
   * Fires actionPerformed every second to detect stale serial data.
   */
  private Timer timer;
  
  private int my_stabitype = -1;    // Von der Stabilisiercomputer-Baugruppe keine Info
  
  /**
   * Taken from the shared CUiObjectParameter counter; parameter listeners are registered under
   * this id and removed by it in dispose.
   */
  private int myId;
  /**
   * Set from the server's INIT message and used to authenticate GET_SOFTWARE.
   */
  private String sMyRef="";
  private String sMyDate="";

  /**
   * Construction errors are only printed, which can leave a partly built dialog.
   */
  public CSoftwareSelector(JFrame parent)
  {
    super(parent);
    this.parent=parent;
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
   * Builds the layout, wires the listeners, opens the server connection, subscribes to the
   * parameters and starts the timer; the final num_invalidated call shows the read placeholders
   * and an empty table.
   */
  private void jbInit() throws Exception
  {
    myId=++CUiObjectParameter.id_count;
    border1=BorderFactory.createEmptyBorder(3,3,3,3);
    ButtonClose.setText("Close");
    ButtonClose.addActionListener(new java.awt.event.ActionListener() 
    {
      public void actionPerformed(ActionEvent e) 
      {
        ButtonClose_actionPerformed(e);
      }
    });
    // With a null layout, the title panel's children are placed only by the absolute bounds set on
    // each of them.
    PanelTitle.setLayout(null);
    PanelTitle.setBorder(border1);
    PanelTitle.setMinimumSize(new Dimension(100, 100));
    PanelTitle.setPreferredSize(new Dimension(100, 100));
    TextFieldSerial.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 20));
    TextFieldSerial.setBorder(null);
    TextFieldSerial.setOpaque(false);
    TextFieldSerial.setEditable(false);
    TextFieldSerial.setText(sSerial);
    TextFieldSerial.setBounds(new Rectangle(10, 13, 138, 34));
    // Buy, Infos and Load start disabled and are enabled only by TableMain_valueChanged for a
    // selected row.
    ButtonBuy.setEnabled(false);    
    ButtonBuy.setText("Shop ...");    
    ButtonBuy.addActionListener(new java.awt.event.ActionListener() 
    {
      public void actionPerformed(ActionEvent e) 
      {
        ButtonBuy_actionPerformed(e);
      }
    });
    LabelDevice.setBounds(new Rectangle(159, 11, 163, 81));
    LabelVersion.setBounds(new Rectangle(312, 9, 165, 48));
    jLabel1.setText("Version");
    jLabel1.setBounds(new Rectangle(2, 55, 51, 15));
    setTitle("VBar Software Selection");
    jLabel2.setBounds(new Rectangle(0, 0, 34, 15));
    jLabel2.setText("Serial");
    TextFieldSerial1.setBounds(new Rectangle(11, 66, 138, 34));
    TextFieldSerial1.setText(sVersion);
    TextFieldSerial1.setEditable(false);
    TextFieldSerial1.setOpaque(false);
    TextFieldSerial1.setBorder(null);
    TextFieldSerial1.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 20));
    ButtonInfos.setEnabled(false);
    ButtonInfos.setText("Infos...");
    ButtonInfos.setIcon(new ImageIcon(CMainFrame.class.getResource("help.png")));
    ButtonInfos.addActionListener(new java.awt.event.ActionListener() 
    {
      public void actionPerformed(ActionEvent e) 
      {
        ButtonInfos_actionPerformed(e);
      }
    });
    
    jPanel1.setLayout(verticalFlowLayout1);
    ButtonLoad.setEnabled(false);
    ButtonLoad.setText("Load!");
    ButtonLoad.setIcon(new ImageIcon(CMainFrame.class.getResource("upload.gif")));
    
    ButtonLoad.addActionListener(new java.awt.event.ActionListener() 
    {
      public void actionPerformed(ActionEvent e) 
      {
        ButtonLoad_actionPerformed(e);
      }
    });

    jLabel3.setText(".");
    getContentPane().add(PanelButtons, BorderLayout.SOUTH);
    PanelButtons.add(ButtonClose, null);
    getContentPane().add(ScrollPaneMain, BorderLayout.CENTER);
    getContentPane().add(PanelTitle, BorderLayout.NORTH);
    ScrollPaneMain.getViewport().add(TableMain, null);
    PanelTitle.add(LabelDevice, null);
    PanelTitle.add(LabelVersion, null);
    PanelTitle.add(jLabel2, null);
    PanelTitle.add(jLabel1, null);
    PanelTitle.add(TextFieldSerial1, null);
    PanelTitle.add(TextFieldSerial, null);
    getContentPane().add(jPanel1, BorderLayout.EAST);
    jPanel1.add(ButtonInfos, null);
    jPanel1.add(jLabel3, null);
    jPanel1.add(ButtonLoad, null);
    // Only the String columns get the HTML renderer.
    TableMain.setDefaultRenderer(String.class,new JTableTextRenderer());
    TableMain.setSelectionBackground(Color.lightGray);
    // Single selection keeps getSelectedRow unambiguous for the button handlers.
    TableMain.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    TableMain.setModel(model);
    // Fixed 50-pixel rows leave room for the icons and the HTML text.
    TableMain.setRowHeight(50);
    TableMain.setGridColor(Color.lightGray);
    TableMain.getColumnModel().getColumn(0).setPreferredWidth(120);
    TableMain.getColumnModel().getColumn(0).setMaxWidth(120);
    TableMain.getColumnModel().getColumn(0).setMinWidth(120);
    TableMain.getColumnModel().getColumn(1).setPreferredWidth(60);
    TableMain.getColumnModel().getColumn(2).setPreferredWidth(50);
    TableMain.getColumnModel().getColumn(3).setPreferredWidth(300);
    TableMain.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
      public void valueChanged(ListSelectionEvent e) { TableMain_valueChanged(e); }
    });    
    connection=new CTcpConnection("updates.example");
    // Registering the model before anything is sent lets it receive INIT and every later reply.
    connection.addDataListener(model);
    
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    
    // Ids 510 to 514 carry the five serial bytes that newValue handles.
    for(int i=510;i<515;i++)
    {
      CParameter p=CParameter.getParameterFromId(i);
      if(p!=null)
      {
        p.addChangeListener(this,myId);
      }
    }

    {
      // Id 499 supplies the patch level and id 109 the packed major and minor version; newValue
      // combines them into sVersion.
      CParameter p=CParameter.getParameterFromId(499);
      if(p!=null)
      {
        p.addChangeListener(this,myId);
      }
    }

    {
      CParameter p=CParameter.getParameterFromId(109);
      if(p!=null)
        p.addChangeListener(this,myId);
    }

    // The dialog itself is the timer listener, so its actionPerformed runs every 1000 ms on the
    // event thread.
    timer=new Timer(1000,this);
    timer.start();    
    num_invalidated();
  }
  
  /**
   * Releases everything jbInit set up: the timer, the connection and its listener, and every
   * parameter listener registered under myId.
   */
  public void dispose()
  {
    timer.stop();
    connection.close();
    connection.removeDataListener(model);
    CParameter.cleanupListenersForId(myId);
    super.dispose();
  }
  
  /**
   * Each selection change first disables all three action buttons, then enables Load for installed
   * entries or Shop otherwise, and Infos when the entry has info nodes; an empty selection leaves
   * all three disabled.
   */
  public void TableMain_valueChanged(ListSelectionEvent e)
  {
    ButtonInfos.setEnabled(false);
    ButtonBuy.setEnabled(false);
    ButtonLoad.setEnabled(false);
    int sel=TableMain.getSelectedRow();
    if(sel>=0)
    {
      SoftwareEntry en=model.getEntry(sel);
      if(en.iInstalled==1)
      {
        ButtonLoad.setEnabled(true);
      }
      else
      {
        ButtonBuy.setEnabled(true);
      }
      if(en.sDrupalNode.length()>0)
      {
        ButtonInfos.setEnabled(true);
      }
      else
      {
        ButtonInfos.setEnabled(false);
      }
    }
  }
  
  void ButtonClose_actionPerformed(ActionEvent e)
  {
    dispose();
  }
  
  /**
   * Opens a fixed shop page; the selected entry is not used.
   */
  void ButtonBuy_actionPerformed(ActionEvent e)
  {
    CUiObjectButton.openUrl("http://www.shop.example/e-vendo.php?shop=k_shop&SessionId=&a=article&ProdNr=06000&t=4758&c=4758&p=4758");
  }

  /**
   * sDrupalNode is a comma-separated list of page paths, and every path containing the system
   * language code is opened with the serial appended; if none matches, paths containing en are
   * used. For example, nodes de/12,en/13 with language fr open only the en/13 page.
   */
  void ButtonInfos_actionPerformed(ActionEvent ve)
  {
    int sel=TableMain.getSelectedRow();
    if(sel>=0)
    {
      SoftwareEntry e=model.getEntry(sel);
      String drupal_node=e.sDrupalNode;
      String nodes[]=drupal_node.split(",");
      boolean available=false;
      String loc=Locale.getDefault().getLanguage();
      for(int i=0;i<nodes.length;i++)
      {
        if(nodes[i].indexOf(loc)>=0)
          available=true;
      }
      if(!available)
      {
        loc="en";
      }
      
      for(int i=0;i<nodes.length;i++)
      {
        if(nodes[i].indexOf(loc)>=0)
        {
          CUiObjectButton.openUrl("http://www.updates.example/"+nodes[i]
                                                        +"?serial="+sSerial);
        }
      }
      
    }
  }

  void ButtonLoad_actionPerformed(ActionEvent e)
  {
    // The button disables itself so the same option is not requested twice; only a new selection
    // event enables it again.
    ButtonLoad.setEnabled(false);
    int sel=TableMain.getSelectedRow();
    if(sel>=0)
    {
      SoftwareEntry en=model.getEntry(sel);
      if(en.iInstalled==1)
      {
        // Request the firmware for the selected option
        IXMLElement XMLRequest = new XMLElement("USER_FIRMWARE");
        XMLRequest.setAttribute("Serial",sSerial);
        // iOption is the server's index_dev_option for this row.
        XMLRequest.setAttribute("Option",""+en.iOption);
        connection.send(XMLRequest);
      }
    }
  }
  
  /**
   * Runs once a serial becomes valid: it reads the stabilizer type from parameter 498 (keeping the
   * old value if that fails), shows the serial and version, and asks the server for the software
   * list.
   */
  void num_detected()
  {
    try {
        my_stabitype=CParameter.getParameterFromId(498).value;
    } catch(Exception e) {}
    TextFieldSerial.setText(sSerial);
    TextFieldSerial1.setText(sVersion);
    model.get_data();
  }
  /**
   * Returns to the unknown stabilizer state and empties the table; also called once at startup.
   */
  void num_invalidated()
  {
    my_stabitype = -1;
    model.clear_data();
    TextFieldSerial.setText("-- read --");
    TextFieldSerial1.setText("-- read --");
  }

  /**
   * For serial parameters 510 to 514, the last value of each byte and how many times in a row that
   * value has been reported.
   */
  int num_store[]=new int[5];
  int num_count[]=new int[5];
  /**
   * Whether the serial was valid at the previous check; only changes between the two states
   * trigger detection or invalidation.
   */
  boolean old_valid=false;
  /**
   * Timer ticks since the last serial parameter update.
   */
  int t_count=0;

  /**
   * Called for each change of the parameters this dialog subscribed to.
   */
  public void newValue(CAdjustment adjustment) 
  {
    if((adjustment.getParameter()>=510)&&(adjustment.getParameter()<=514))
    {
      int index=adjustment.getParameter()-510;
      // A changed value restarts that byte's count, so a byte counts as stable only after the same
      // value arrives twice in a row.
      if(num_store[index]!=adjustment.getValue())
      {
        num_count[index]=0;
      }
      
      num_store[index]=adjustment.getValue();
      num_count[index]++;
      
      // The serial is valid only when all five bytes are stable.
      boolean valid=true;
      for(int i=0;i<5;i++)
      {
        if(num_count[i]<2)
        {
          valid=false;
        }
      }
      
      if((!valid)&&(old_valid))
      {
        System.out.println("Number invalidated");
        old_valid=false;
        num_invalidated();
      }
      
      // On the change from invalid to valid, each byte's low 8 bits become two lowercase hex
      // digits; for example, bytes 0x12, 0x34, 0x56, 0x78, 0x9A give 123456789a.
      if((!old_valid)&&(valid))
      {
        System.out.println("New Number detected");
        sSerial="";
        sSerial+=Integer.toHexString((num_store[0]&0xf0)>>4);
        sSerial+=Integer.toHexString((num_store[0]&0x0f)>>0);
        sSerial+=Integer.toHexString((num_store[1]&0xf0)>>4);
        sSerial+=Integer.toHexString((num_store[1]&0x0f)>>0);
        sSerial+=Integer.toHexString((num_store[2]&0xf0)>>4);
        sSerial+=Integer.toHexString((num_store[2]&0x0f)>>0);
        sSerial+=Integer.toHexString((num_store[3]&0xf0)>>4);
        sSerial+=Integer.toHexString((num_store[3]&0x0f)>>0);
        sSerial+=Integer.toHexString((num_store[4]&0xf0)>>4);
        sSerial+=Integer.toHexString((num_store[4]&0x0f)>>0);
        num_detected();
        old_valid=true;
      }
      // Any serial update resets the staleness count, and the return skips the version handling
      // below.
      t_count=0;
      return;
    }
    if(adjustment.getParameter()==499)
    {
      patchlevel=adjustment.getValue();
    }
    if(adjustment.getParameter()==109)
    {
      version=adjustment.getValue();
    }
    // Rebuilt after every 109 or 499 update from the last values of both; for example, version
    // 0x23 and patchlevel 5 give 2.3.5. The text field shows the new value only at the next
    // num_detected.
    sVersion="";
    sVersion+=Integer.toHexString((version&0xf0)>>4);
    sVersion+=".";
    sVersion+=Integer.toHexString((version&0x0f)>>0);
    sVersion+=".";
    sVersion+=patchlevel;
  };
  
  /**
   * Raw values of parameters 499 and 109; both stay 0 until they are reported.
   */
  int patchlevel;
  int version;

  // Zeitueberwachung: ohne neue Werte wird die Nummer nach einigen Sekunden ungueltig
  public void actionPerformed(ActionEvent e)
  {
    // After more than five ticks without a serial update, about six seconds, all byte counts are
    // cleared so each value has to be seen twice again, and a valid serial is invalidated.
    t_count++;
    if(t_count>5)
    {
      for(int i=0;i<5;i++)
      {
        num_count[i]=0;
      }
      if(old_valid)
      {
        System.out.println("Number invalidated");
        old_valid=false;
        num_invalidated();
      }
      return;
    }
  }
}
