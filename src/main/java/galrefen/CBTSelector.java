/*
 * Shows a non-modal dialog that lists the Bluetooth devices held in the CBluetoothSubsystem
 * singleton's bt_list. Users can connect to a device, disconnect, or ask for a rescan. The table
 * model reads bt_list and the subsystem's status fields live on every call. A 500 ms Swing timer
 * polls bt_changeflag, then refreshes the table and the button states and clears the flag. The
 * buttons never call into the subsystem. They only set request fields on it (adresse_request,
 * connection_restart, connection_aktiv, bt_trigger_rescan).
 */
package galrefen;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class CBTSelector extends JDialog
{
    private JPanel jPanel1 = new JPanel();
    private CardLayout cardLayout1 = new CardLayout();
    private JPanel PanelSelect = new JPanel();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel jPanel3 = new JPanel();
    private JButton ButtonConnect = new JButton();
    private JButton ButtonRescan = new JButton();
    private JScrollPane jScrollPane1 = new JScrollPane();
    private JTable TableList = new JTable();
    /**
     * Keeps no copy of the device list; every cell is fetched from the subsystem singleton when
     * the table asks for it.
     */
    private CBTSelectorModel model = new CBTSelectorModel();
    private JPanel PanelStatus = new JPanel();
    private JButton ButtonUnConnect = new JButton();
    private GridLayout gridLayout1 = new GridLayout();
    private Border border1 = BorderFactory.createEmptyBorder(3,3,3,3);
    private JButton jButton1 = new JButton();

    /**
     * Exposes one row per bt_list entry and three columns: a device icon, a connection status icon
     * and a "name|address" text cell.
     */
    public class CBTSelectorModel extends AbstractTableModel
    {
        public CBTSelectorModel()
        {

        }

        public int getRowCount()
        {
            // The row count is read fresh on each call, so the table only notices a changed list
            // after fireTableDataChanged, which the timer issues.
            return CBluetoothSubsystem.getInstance().bt_list.size();
        }

        public int getColumnCount()
        {
            return 3;
        }

        public String getColumnName(int columnIndex)
        {
            switch (columnIndex)
            {
            case 0:
                return ".";
            case 1:
                return "Auto";
            case 2:
                return "Info";
            default:
                return "";
            }
        }

        public Object getValueAt(int rowIndex, int columnIndex)
        {
            CBluetoothSubsystem.BtEntry entry =
                (CBluetoothSubsystem.BtEntry) CBluetoothSubsystem.
                getInstance().bt_list.get(rowIndex);
            switch (columnIndex)
            {
            // The name prefix test is case-insensitive, so "VBar" and "vbar" both get the logo
            // icon.
            case 0:
                if(entry.sName.toLowerCase().startsWith("vbar"))
                    return new ImageIcon(CMainFrame.class.
                                         getResource("logo5_32x32.png"));
                else
                    return new ImageIcon(CMainFrame.class.
                                         getResource("bt.png"));
            case 1:
                if(entry.sName.toLowerCase().startsWith("vbar"))
                {
                    // Only the entry whose address equals the subsystem's current adresse shows a
                    // live state. Other VBar entries get a blank icon, and non-VBar entries get
                    // the "none" icon.
                    if( CBluetoothSubsystem.getInstance().adresse.equals(
                            entry.adresse))
                    {
                        // life_status 1, 3 and 10 map to connect, disconnect and warning icons.
                        // Any other value, such as 2, shows the connected icon.
                        switch( CBluetoothSubsystem.getInstance().life_status )
                        {
                        case 1:
                            return new ImageIcon(CMainFrame.class.
                            getResource("status_connect.png"));
                        case 3:
                            return new ImageIcon(CMainFrame.class.
                                 getResource("status_disconnect.png"));

                        case 10:
                            return new ImageIcon(CMainFrame.class.
                                 getResource("status_warning.png"));

                        default:
                            return new ImageIcon(CMainFrame.class.
                                getResource("status_connected.png"));
                        }
                    }
                    else
                        return new ImageIcon(CMainFrame.class.
                                             getResource("status_blank.png"));
                }
                else
                    return new ImageIcon(CMainFrame.class.
                                         getResource("status_none.png"));
            default:
                // The text column joins name and address with '|', and RenderLabel splits it at
                // the first '|' into two drawn lines.
                return entry.sName+"|"+entry.adresse;
            }
        }

        /**
         * getColumnClass
         *
         * @param columnIndex int
         * @return Class
         */
        public Class getColumnClass(int columnIndex) {
            // Declaring Icon for columns 0 and 1 makes JTable use its built-in icon renderer
            // there. Only column 2 falls through to the Object renderer installed in jbInit.
            switch(columnIndex)
            {
                case 0:
                    return Icon.class;
                case 1:
                    return Icon.class;
                default:
                    return Object.class;
            }
        }
    }

    /**
     * Started at the end of jbInit and stopped in dispose.
     */
    Timer t;

    /**
     * Reuses a single RenderLabel for every cell, copying the colours and text that the default
     * renderer computed, so selection colours follow the table's look.
     */
    public class CBTViewRenderer extends DefaultTableCellRenderer
    {
        RenderLabel render_label;

        public CBTViewRenderer()
        {
            super();
            render_label = new RenderLabel();
        }

        public Component getTableCellRendererComponent(JTable aTable,
            Object element, boolean aIsSelected, boolean aHasFocus, int aRow,
            int aColumn)
        {
            JLabel orig = (JLabel) super.getTableCellRendererComponent(aTable,
                element, aIsSelected, aHasFocus, aRow, aColumn);

            render_label.setForeground(orig.getForeground());
            render_label.setBackground(orig.getBackground());
            render_label.setSelected(aIsSelected);
            render_label.setText(orig.getText());
            return render_label;
        }
    }

    /**
     * Paints the "name|address" text as two lines instead of one JLabel line.
     */
    public class RenderLabel extends JLabel
    {
        boolean is_selected = false;

        public void setSelected(boolean is_selected)
        {
            this.is_selected = is_selected;
        }

        public void paint(Graphics g)
        {
            String s = getText();
            g.setColor(this.getBackground());
            // The oversized rectangle simply covers the whole cell whatever its size; painting
            // clips it to the label bounds.
            g.fillRect(0, 0, 100000, 100000);
            g.setColor(Color.BLUE.darker());
            if (is_selected)
                g.setColor(Color.white);
            else
                g.setColor(this.getForeground());
            // Expects text in the "name|address" form built by getValueAt. The name is drawn at
            // baseline 14 and the address at baseline 28, both inside the 34-pixel row height.
            g.drawString(s.substring(0, s.indexOf('|')), 8, 14);
            if (is_selected)
                g.setColor(Color.blue.brighter());
            else
                g.setColor(Color.blue.darker());
            g.drawString(s.substring(s.indexOf('|') + 1), 8, 28);
        }
    }

    /**
     * Passing false makes the dialog non-modal, so the main frame stays usable while it is open. A
     * failure in jbInit is only printed.
     */
    public CBTSelector(Frame frame)
    {
        super(frame,false);
        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception
    {
        // PanelSelect is added as the first card, so CardLayout shows it initially; PanelStatus is
        // an empty second card.
        jPanel1.setLayout( cardLayout1);
        PanelSelect.setLayout(borderLayout1);
        // Connect starts disabled and is enabled only by the selection listener below.
        ButtonConnect.setEnabled(false);
        ButtonConnect.setIcon( new ImageIcon( CBTSelector.class.getResource("connect_icon.png")) );
        ButtonConnect.setText("Connect");
        ButtonConnect.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                ButtonConnect_actionPerformed(e);
            }
        });
        // Rescan starts disabled until the first timer refresh checks whether discovery is
        // running.
        ButtonRescan.setEnabled(false);
        ButtonRescan.setIcon(new ImageIcon(CBTSelector.class.getResource("refresh_icon.gif")));
        ButtonRescan.setSelected(false);
        ButtonRescan.setText("Rescan");
        ButtonRescan.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                ButtonRescan_actionPerformed(e);
            }
        });


        TableList.setGridColor(new Color(245, 245, 245));
        TableList.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                TableList_mouseClicked(e);
            }
        });
        this.setTitle("Bluetooth Status");
        jPanel1.setPreferredSize(new Dimension(250, 300));
        ButtonUnConnect.setIcon(new ImageIcon(getClass().getClassLoader().getResource("galrefen/upload.gif")));
        ButtonUnConnect.setText("Disconnect");
        ButtonUnConnect.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                ButtonUnConnect_actionPerformed(e);
            }
        });
        // The four buttons are laid out in a 2x2 grid.
        jPanel3.setLayout(gridLayout1);
        gridLayout1.setColumns(2);
        gridLayout1.setHgap(6);
        gridLayout1.setRows(2);
        gridLayout1.setVgap(6);
        jPanel3.setBorder(border1);
        jButton1.setText("Close");
        jButton1.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButton1_actionPerformed(e);
            }
        });
        this.getContentPane().add(jPanel1,  BorderLayout.CENTER);
        jPanel1.add(PanelSelect,  "jPanel2");
        PanelSelect.add(jPanel3, BorderLayout.SOUTH);
        jPanel3.add(ButtonConnect, null);
        jPanel3.add(ButtonRescan, null);
        jPanel3.add(ButtonUnConnect, null);
        jPanel3.add(jButton1,  null);
        PanelSelect.add(jScrollPane1, BorderLayout.CENTER);
        jPanel1.add(PanelStatus,  "jPanel4");
        jScrollPane1.getViewport().add(TableList, null);
        TableList.setModel(model);
        // A row height of 34 fits both text baselines (14 and 28) and the 32x32 logo icon.
        TableList.setRowHeight(34);
        // The two icon columns are pinned to exactly 32 pixels, leaving the remaining width to the
        // text column.
        TableList.getColumnModel().getColumn(0).setPreferredWidth(32);
        TableList.getColumnModel().getColumn(0).setMaxWidth(32);
        TableList.getColumnModel().getColumn(0).setMinWidth(32);
        TableList.getColumnModel().getColumn(1).setPreferredWidth(32);
        TableList.getColumnModel().getColumn(1).setMaxWidth(32);
        TableList.getColumnModel().getColumn(1).setMinWidth(32);
        TableList.getColumnModel().getColumn(2).setPreferredWidth(200);

        // Registered for Object.class, so it applies only to the text column; the icon columns
        // keep their Icon renderer.
        TableList.setDefaultRenderer(
                Object.class,
                            new CBTViewRenderer());
        TableList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        TableList.getSelectionModel().addListSelectionListener( new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent listSelectionEvent)
            {
                // getSelectedRow is -1 when the selection is cleared, for example after
                // fireTableDataChanged, so the entry lookup is skipped then.
                if( CBTSelector.this.TableList.getSelectedRow()>=0 )
                {
                System.out.println("List selection changed "+CBTSelector.this.TableList.getSelectedRow());
                CBluetoothSubsystem.BtEntry entry = (CBluetoothSubsystem.BtEntry)CBluetoothSubsystem.getInstance().bt_list.get(CBTSelector.this.TableList.getSelectedRow());
                // only unconnected VBar devices may be connected
                if( (!entry.sName.toLowerCase().startsWith("vbar") && !entry.adresse.startsWith("000BCE00"))
                    || (entry.adresse.equals(CBluetoothSubsystem.getInstance().adresse) && CBluetoothSubsystem.getInstance().connection_aktiv) )
                    CBTSelector.this.ButtonConnect.setEnabled(false);
                else
                    CBTSelector.this.ButtonConnect.setEnabled(true);
                }
            }
});



        // Runs on the Swing event thread every 500 ms and does nothing unless the subsystem has
        // raised bt_changeflag. Button states are therefore only refreshed together with the
        // table.
        t = new javax.swing.Timer( 500 , new java.awt.event.ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                if( CBluetoothSubsystem.getInstance().bt_changeflag )
                {
                    // Connect is disabled because the refreshed rows may no longer match the
                    // previous selection; a new selection re-enables it.
                    CBTSelector.this.ButtonConnect.setEnabled(false);
                    CBTSelector.this.model.fireTableDataChanged();
                    // The flag is cleared after firing, so each change is handled once; a change
                    // raised during this tick is lost.
                    CBluetoothSubsystem.getInstance().bt_changeflag=false;
                    CBTSelector.this.TableList.revalidate();
                    if( CBluetoothSubsystem.getInstance().discover_running )
                        CBTSelector.this.ButtonRescan.setEnabled(false);
                    else
                        CBTSelector.this.ButtonRescan.setEnabled(true);

                    if( CBluetoothSubsystem.getInstance().connection_aktiv )
                        CBTSelector.this.ButtonUnConnect.setEnabled(true);
                    else
                        CBTSelector.this.ButtonUnConnect.setEnabled(false);
                }
            }
        });
        t.start();
        // Raising the flag makes the first timer tick fill the table and set Rescan and
        // Disconnect.
        CBluetoothSubsystem.getInstance().bt_changeflag=true;
    }

    /**
     * Stopping the timer keeps it from polling the singleton after the dialog is gone.
     */
    public void dispose()
    {
        t.stop();
        super.dispose();
    }

    void TableList_mouseClicked(MouseEvent e)
    {
        if( e.getClickCount()==2 && TableList.getSelectedRow()>=0 && ButtonConnect.isEnabled() )
        {
            // A double click acts like the Connect button, and only while it is enabled.
            ButtonConnect_actionPerformed(new ActionEvent(this,0,""));
        }
    }

    public void ButtonRescan_actionPerformed(ActionEvent e)
    {
        // Only raises the request flag on the subsystem; this method starts no scan itself.
        CBluetoothSubsystem.getInstance().bt_trigger_rescan = true;
    }

    /**
     * Needs a selected row: the button is only enabled after a valid selection, and the
     * double-click path checks for one too.
     */
    public void ButtonConnect_actionPerformed(ActionEvent e)
    {
        CBluetoothSubsystem.BtEntry entry =
                (CBluetoothSubsystem.BtEntry)CBluetoothSubsystem.getInstance().
                bt_list.
                get(TableList.getSelectedRow());
        // Repeats the VBar name or "000BCE00" address check from the selection listener before
        // requesting the connection.
        if( entry.sName.toLowerCase().startsWith("vbar") || entry.adresse.startsWith("000BCE00") )
        {
            CBluetoothSubsystem.getInstance().adresse_request = entry.adresse;
            CBluetoothSubsystem.getInstance().connection_restart = true;
            // connection_aktiv is set at once, before any connection exists, so the Connect rule
            // and Disconnect treat this address as connected.
            CBluetoothSubsystem.getInstance().connection_aktiv = true;
            model.fireTableDataChanged();
            System.out.println("Connect!!!");
        }
    }

    public void ButtonUnConnect_actionPerformed(ActionEvent e)
    {
        // An empty adresse_request together with connection_restart asks the subsystem to drop the
        // link rather than reconnect.
        CBluetoothSubsystem.getInstance().adresse_request = "";
        CBluetoothSubsystem.getInstance().connection_restart = true;
        CBluetoothSubsystem.getInstance().connection_aktiv = false;
        model.fireTableDataChanged();
        System.out.println("DisConnect!!!");
        // Removes "bt.adr" from the working directory. File.delete just returns false when the
        // file does not exist, and that result is ignored.
        File f = new File("bt.adr");
        f.delete();
    }

    /**
     * Closing goes through dispose, which also stops the polling timer.
     */
    public void jButton1_actionPerformed(ActionEvent e)
    {
        this.dispose();
    }
}
