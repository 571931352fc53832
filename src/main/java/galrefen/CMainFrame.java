/*
 * Builds the application's main window and ties it to a shared parameter registry, one link
 * subsystem (serial, USB or Bluetooth, chosen by CMainClass flags) and XML files on disk. At
 * start-up the configuration XML becomes tabs of CUiObjectPanel views, plugin files add further
 * tabs, and the frame registers as link-state listener and as change listener on several parameter
 * ids. User actions then flow out as CAdjustment objects tagged with this frame's source id, while
 * values arriving through newValue drive tab selection, menu visibility and a ten-step lock
 * exchange on register 496. Saving the configuration rebuilds one ROOT element from the registry
 * and the non-plugin tabs, then writes it once in plain form and once encrypted.
 */
package galrefen;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

import ralvabex.PortSelectDialog;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public class CMainFrame extends JFrame implements ISerialStateListener, ValueChangeListener, ActionListener{
	/**
	 * Version written into the ROOT element by getXML; setXML replaces it with the loaded file's
	 * Version attribute, defaulting to "5.0".
	 */
	String sFileVersion = "5.0";

  JPanel contentPane;
  JMenuBar jMenuBar1 = new JMenuBar();
  JMenu jMenuFile = new JMenu();
  JMenuItem jMenuFileExit = new JMenuItem();
  JMenu jMenuHelp = new JMenu();
  JMenuItem jMenuHelpAbout = new JMenuItem();
  JMenuItem jMenuError = new JMenuItem();
  JToolBar ToolBarMain = new JToolBar();
  JButton ButtonSaveConfig = new JButton();
  JButton ButtonSelectModel = new JButton();
  ImageIcon image1;
  ImageIcon image2;
  ImageIcon image3;
  BorderLayout borderLayout1 = new BorderLayout();
  JTabbedPane TabbedPaneMain = new JTabbedPane();
  JScrollPane ScrollPaneEdit = new JScrollPane();
  CEditPanel PanelEdit = new CEditPanel();
  private JMenu MenuEinstellungen = new JMenu();
  private JMenuItem jMenuItem1 = new JMenuItem();
  private JMenuItem jMenuItem2 = new JMenuItem();
  private JMenu jMenu2 = new JMenu();
  private JMenuItem MenuItemParLaden = new JMenuItem();
  private JMenuItem MenuItemParSpeich = new JMenuItem();
  private JMenu jMenuPlugin = new JMenu();
  private JCheckBox MenuAllowUpdate = new JCheckBox(l.s("Allow Firmwar Upload"));
  /**
   * Id stamped on every CAdjustment this frame sends, so newValue can tell the frame's own writes
   * from values that arrive from elsewhere.
   */
  private int mySourceId;
  /**
   * True while the panels are in edit mode; toggled by Alt+E and read again on the next toggle.
   */
  private boolean global_edit_mode = false;
  /**
   * Set once the edit-mode password dialog succeeds and never cleared, so later Alt+E presses skip
   * the dialog.
   */
  private boolean authenticate = false;
  /**
   * Mirrors the Allow Firmware Upload check box; controls the Upload menu item and is written to
   * the MENUE element.
   */
  private boolean allow_update = false;
  /**
   * True between link state 2 (connected) and state 1 (lost); the online update refuses to open
   * while it is false.
   */
  private boolean port_active = false;
  /**
   * PASSWORD element from the configuration, handed to the password dialogs and written back by
   * getXML; setXML creates a default one when the file has none.
   */
  private IXMLElement XMLPassword;
  /**
   * KEYS element used by the register 496 exchange; taken from key.xml when present, otherwise
   * from the configuration's KEYS child.
   */
  private IXMLElement XMLKeys = null;
  /**
   * Last firmware file picked; the upload chooser opens on it, and for a file JFileChooser uses
   * its parent directory.
   */
  File upload_merk = new File("firmware");
  /**
   * Version attribute of the loaded configuration as "major.minor"; load_file turns it into
   * major*16+minor to compare with a file's register 109.
   */
  String sConfigVersion = "0.0";
  /**
   * Counted up by the 200 ms timer and reset to 0 when the link drops, so it measures ticks since
   * the last disconnect.
   */
  int idle_time = 1000;
  /**
   * Last value of register 495; XORed with lock_key_ref to derive each step's mask in the 496
   * exchange.
   */
  int lock_key = 0;
  /**
   * Last value of register 494; selects which KEYS child (by its Id attribute) supplies the key
   * bytes.
   */
  int lock_oem = 0;
  /**
   * Index of the next exchange step, 0 to 9; picks register 510+lock_pos and key[lock_pos].
   */
  int lock_pos = 0;
  int lock_key_ref = 0x2C4;
  /**
   * Ten key bytes parsed from the selected KEYS entry, one per exchange step.
   */
  int[] key = new int[10];
  /**
   * The frame's glass pane, which carries the floating "Hit Enter to Send" label over the whole
   * window.
   */
  JPanel glass = null;
	JLabel glassLabel;
	/**
	 * Fires every 200 ms into actionPerformed to blink the glass label and count idle ticks.
	 */
	Timer timer;

  /**
   * Set by the constructor so getInstance gives other classes the single main frame.
   */
  static CMainFrame myInstance;
  /**
   * Component that last showed the Enter label; only that component may hide it again.
   */
  Component message_component = null;
  /**
   * Last path used for loading or saving a parameter file; both choosers start there.
   */
  String path = "";
	JMenuItem MenuItemSelectPort = new JMenuItem();
  JButton ButtonSelectPort = new JButton();
  JButton ButtonLoadParam = new JButton();
  JButton ButtonSaveParam = new JButton();
	JLabel LabelVerbindung = new JLabel();
	JLabel LabelAktiv = new JLabel();
  JLabel Label22 = new JLabel();
  private JMenuItem jMenuItem4 = new JMenuItem();
  JMenuItem MenuItemUpload = new JMenuItem();
  JMenuItem MenuItemOnlineUpdate = new JMenuItem();
  JMenuItem MenuItemHandbuch = new JMenuItem();

  /**
   * Creates the frame, builds it through jbInit and optionally applies an autoload parameter file;
   * exceptions are printed rather than thrown, so a partly built frame can still result.
   */
  public CMainFrame() {
    try {
      // The look and feel is set before any component is shown so the whole window uses the system
      // style.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    // Assigned before jbInit so code reached during setup can already call getInstance.
    myInstance = this;

    // enable window events
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);

    // get a new id for my id
    mySourceId = ++CUiObjectParameter.id_count;

    // The autoload file's register 109 is read before jbInit because jbInit loads the
    // configuration from config_path; a value of 64 swaps in the config_40 files so that file is
    // matched.
    try {
		// set back to 40 for autoloading 40 file
			if(CMainClass.autoload_path != null)
				if(getFileVersion(CMainClass.autoload_path) == 64) {
					CMainClass.config_path = "config_40.xml";
					CMainClass.config_path_crypt = "config_40.sec";
				}

    	// Must run before load_file_all: the autoload values go into parameters that jbInit's
    	// configuration load created.
    	jbInit();

					// load auto path, if select
					if (CMainClass.autoload_path != null)
						load_file_all(CMainClass.autoload_path);

    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds menus, toolbar and tabs, loads configuration and plugins, and registers every listener;
   * the order matters because setXML fills TabbedPaneMain and the parameter registry that the
   * later listener registration relies on.
   */
  private void jbInit() throws Exception {
    image1 = new ImageIcon(CMainFrame.class.getResource("openFile.png"));
    image2 = new ImageIcon(CMainFrame.class.getResource("closeFile.png"));
    image3 = new ImageIcon(CMainFrame.class.getResource("help.png"));
    setIconImage(Toolkit.getDefaultToolkit().createImage(CMainFrame.class.getResource("logo51_32x32.png")));
    contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(borderLayout1);
		// The autoload path, when given, is appended to the title so the window shows which file
		// was loaded.
		if(CMainClass.autoload_path != null)
			setTitle(l.s("Setup VStabi") + "  [ " + CMainClass.autoload_path + " ]");
		else
			setTitle(l.s("Setup VStabi"));
    jMenuFile.setText(l.s("File"));
    jMenuFileExit.setText(l.s("Exit"));
    jMenuFileExit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuFileExit_actionPerformed(e);
      }
    });
    jMenuHelp.setText(l.s("Info"));
    jMenuHelpAbout.setIcon(new ImageIcon(CMainFrame.class.getResource("help.png")));
    jMenuHelpAbout.setText(l.s("Info ..."));
    jMenuHelpAbout.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuHelpAbout_actionPerformed(e);
      }
    });
    jMenuError.setIcon(new ImageIcon(CMainFrame.class.getResource("help.png")));
    jMenuError.setText("Event Log");
    jMenuError.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuError_actionPerformed(e);
      }
    });
    jMenuError.setVisible(false);
    ButtonSaveConfig.setIcon(new ImageIcon(CMainFrame.class.getResource("saveFilePar.gif")));
    ButtonSaveConfig.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ButtonSaveConfig_actionPerformed(e);
      }
    });
    ButtonSaveConfig.setToolTipText(l.s("Save Configuration"));
    ButtonSelectModel.setIcon(new ImageIcon(CMainFrame.class.getResource("heli.png")));
    ButtonSelectModel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ButtonSelectModel_actionPerformed(e);
      }
    });
    ButtonSelectModel.setToolTipText(l.s("Select Model Preset"));
    ButtonSelectModel.setText(l.s("Preset"));

    PanelEdit.setPreferredSize(new Dimension(1000, 1000));
    PanelEdit.setLayout(null);
    MenuEinstellungen.setText(l.s("Settings"));
    jMenuItem1.setText(l.s("Panel Settings ..."));
    jMenuItem1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuItem1_actionPerformed(e);
      }
    });
    jMenuItem2.setText(l.s("Parameter Settings ..."));
    jMenuItem2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuItem2_actionPerformed(e);
      }
    });
    jMenu2.setText(l.s("Parameter"));
    MenuItemParLaden.setIcon(new ImageIcon(CMainFrame.class.getResource("loadFile.gif")));
    MenuItemParLaden.setText(l.s("Load ..."));
    MenuItemParLaden.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        MenuItemParLaden_actionPerformed(e);
      }
    });
    MenuItemParSpeich.setHorizontalTextPosition(SwingConstants.TRAILING);
		MenuItemParSpeich.setIcon(new ImageIcon(CMainFrame.class.getResource("saveFile.gif")));
		MenuItemParSpeich.setText(l.s("Save ..."));
    MenuItemParSpeich.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        MenuItemParSpeich_actionPerformed(e);
      }
    });
    // The port selection menu item is set up only for a serial link; USB and Bluetooth have no
    // port to choose.
    if(!CMainClass.UseUsb && !CMainClass.UseBluetooth) {
	    MenuItemSelectPort.setIcon(new ImageIcon(CMainFrame.class.getResource("port.gif")));
	    MenuItemSelectPort.setText(l.s("Select Port ..."));
	    MenuItemSelectPort.addActionListener(new ActionListener() {
	      public void actionPerformed(ActionEvent e) {
		MenuItemSelectPort_actionPerformed(e);
	      }
	    });
    }
    ButtonSelectPort.setIcon(new ImageIcon(CMainFrame.class.getResource("port.gif")));
    ButtonSelectPort.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        MenuItemSelectPort_actionPerformed(e);
      }
    });
    ButtonLoadParam.setIcon(new ImageIcon(CMainFrame.class.getResource("loadFile.gif")));
    ButtonLoadParam.setToolTipText(l.s("Load actual Bank from File"));
    ButtonLoadParam.setText(l.s("Load"));
    ButtonLoadParam.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ButtonLoadParam_actionPerformed(e);
      }
    });
    ButtonSaveParam.setIcon(new ImageIcon(CMainFrame.class.getResource("saveFile.gif")));
    ButtonSaveParam.setToolTipText(l.s("Save actual Bank to File"));
    ButtonSaveParam.setText(l.s("Save"));
    ButtonSaveParam.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ButtonSaveParam_actionPerformed(e);
      }
    });
    LabelVerbindung.setBackground(Color.red);
    LabelVerbindung.setBorder(BorderFactory.createLineBorder(Color.black));
    LabelVerbindung.setOpaque(true);
    LabelAktiv.setOpaque(true);
    LabelAktiv.setBorder(BorderFactory.createLineBorder(Color.black));
    LabelVerbindung.setPreferredSize(new Dimension(38, 20));
    LabelVerbindung.setText(l.s("no Connection"));
    Label22.setText("    ");
    jMenuItem4.setText(l.s("Change passwort ..."));
    jMenuItem4.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuItem4_actionPerformed(e);
      }
    });
    MenuItemUpload.setIcon(new ImageIcon(CMainFrame.class.getResource("upload.gif")));
    MenuItemUpload.setText(l.s("Firmware Upload ..."));
    MenuItemUpload.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        MenuItemUpload_actionPerformed(e);
      }
    });

	MenuItemOnlineUpdate.setIcon(new ImageIcon(CMainFrame.class.getResource("upload_online.png")));
	MenuItemOnlineUpdate.setText(l.s("Online Update ..."));
    MenuItemOnlineUpdate.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        MenuItemOnlineUpdate_actionPerformed(e);
      }
    });

   MenuItemHandbuch.setIcon(new ImageIcon(CMainFrame.class.getResource("help.png")));
   MenuItemHandbuch.setText(l.s("Handbook ..."));
    MenuItemHandbuch.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        MenuItemHandbuch_actionPerformed(e);
      }
    });

    // Keeps allow_update and the Upload item's visibility in step with the check box, including
    // when setXML changes its state.
    MenuAllowUpdate.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        allow_update = MenuAllowUpdate.isSelected();
          MenuItemUpload.setVisible(allow_update);
      }
    });
    // LabelPort is static and initialised with the class, and jLabel1 is a field initialiser, so
    // both exist here although declared further down.
    if(CMainClass.UseBluetooth) {
	    LabelPort.setText("BT");
    }
    else if(CMainClass.UseUsb) {
	    LabelPort.setText("USB");
    }
    else
		LabelPort.setText(CSerialSubsystem.getInstance().getOpenPortName());
    jLabel1.setText("  ");
    ScrollPaneEdit.setEnabled(false);
    ToolBarMain.add(ButtonLoadParam, null);
    ToolBarMain.add(ButtonSaveParam, null);
    ToolBarMain.add(ButtonSaveConfig);
    // The preset button appears only when presets are enabled; it is still reachable through
    // registers 996 and 997.
    if(CMainClass.UsePresets)
	    ToolBarMain.add(ButtonSelectModel);
    ToolBarMain.addSeparator();
    // USB never gets the port button; Bluetooth does, and there it opens the Bluetooth selector.
    if(!CMainClass.UseUsb)
	    ToolBarMain.add(ButtonSelectPort, null);
    ToolBarMain.add(jLabel1, null);
    ToolBarMain.add(LabelPort, null);
    ToolBarMain.addSeparator();
    ToolBarMain.add(LabelVerbindung, null);
    ToolBarMain.add(LabelAktiv, null);
    if(!CMainClass.UseUsb && !CMainClass.UseBluetooth)
	    jMenuFile.add(MenuItemSelectPort);
    jMenuFile.add(MenuItemUpload);
    jMenuFile.add(MenuItemOnlineUpdate);
    jMenuFile.addSeparator();
    jMenuFile.add(jMenuFileExit);
    jMenuHelp.add(jMenuHelpAbout);
    jMenuHelp.add(jMenuError);
    jMenuBar1.add(jMenuFile);
    jMenuBar1.add(jMenu2);
    jMenuBar1.add(MenuEinstellungen);
    jMenuBar1.add(jMenuHelp);
    this.setJMenuBar(jMenuBar1);
    contentPane.add(TabbedPaneMain, BorderLayout.CENTER);
    contentPane.add(ToolBarMain, BorderLayout.NORTH);
    ScrollPaneEdit.getViewport().add(PanelEdit, null);
    MenuEinstellungen.add(jMenuItem1);
    MenuEinstellungen.addSeparator();
    MenuEinstellungen.add(jMenuItem2);
    MenuEinstellungen.addSeparator();
    MenuEinstellungen.add(jMenuItem4);
    // Set before the box is added; its listener copies the state to allow_update and the Upload
    // item.
    MenuAllowUpdate.setSelected(allow_update);
    MenuEinstellungen.add(MenuAllowUpdate);
    jMenu2.add(MenuItemParLaden);
    jMenu2.add(MenuItemParSpeich);
    TabbedPaneMain.add(ScrollPaneEdit, "Main");
    // Settings menu and Save Configuration button start hidden and appear only in edit mode.
    MenuEinstellungen.setVisible(false);
    ButtonSaveConfig.setVisible(false);
    // With NoTabs set, the zero-size TabsUI hides the tab strip, so tabs change only via the
    // plugin menu or register 997.
    if(CMainClass.NoTabs)
	    TabbedPaneMain.setUI(new TabsUI());
    // Built from the locale's language code but not used further in this method.
    String helpset = "file:HelpSet_" + java.util.Locale.getDefault().getLanguage()
          + "/HelpSet.hs";

    // load the configuration
    IXMLElement XMLRoot = null;
    // The plain configuration is tried first; any exception from its load moves on to the
    // encrypted file in the catch block.
    try {
      // Failure here is the only thing that triggers the encrypted fallback; errors inside setXML
      // below are caught on their own and do not.
      XMLRoot = CXMLHelper.loadXML(new File(CMainClass.home_path + File.separator + CMainClass.config_path));

			try {
				// Loaded before setXML, so KEYS from key.xml take precedence over a KEYS child in
				// the configuration, which setXML only uses while XMLKeys is null.
				XMLKeys = CXMLHelper.loadXML(new File("key.xml"));
			}
			catch(Exception e) {
				e.printStackTrace();
			}

      try {
	setXML(XMLRoot,false);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			// Read even if setXML failed; files without the attribute give "0.0", which load_file
			// turns into version code 0.
			sConfigVersion = XMLRoot.getAttribute("Version","0.0");
    }
    catch (Exception ex) {
			// Fallback: decrypt the .sec configuration; if that fails too, the user is warned and
			// the window keeps its empty tab set.
			try {
      XMLRoot = CXMLHelper.loadXMLcrypt(new File(CMainClass.home_path + File.separator + CMainClass.config_path_crypt));
			setXML(XMLRoot,false);
			sConfigVersion = XMLRoot.getAttribute("Version","0.0");
			}
			catch(Exception ex2) {
				ex2.printStackTrace();
      JOptionPane.showMessageDialog(this, l.s("Configuration unreadable"), l.s("Warning"),JOptionPane.ERROR_MESSAGE);
			}
    }
    // resize to the size given in the XML file
    if(XMLRoot != null)
	    this.setSize(new Dimension(XMLRoot.getAttribute("W",1063), XMLRoot.getAttribute("H",700)));

    // load plugins
    File fplugins = new File(CMainClass.home_path, "plugins");
    // list() returns null when the plugins directory is missing, which the following check handles
    // by skipping all plugin handling.
    String plugins[] = fplugins.list();
	if (plugins != null) {
	// The Plugins menu and its Home entry (tab 0) are added only when the directory has at least
	// one entry.
	if (plugins.length > 0) {
	  jMenuPlugin.setText(l.s("Plugins"));

	  JMenuItem m = new JMenuItem(l.s("Home"));
	  m.setIcon(new ImageIcon(CMainFrame.class.getResource("home.png")));
        m.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            TabbedPaneMain.setSelectedIndex(0);
          }
        });
        jMenuPlugin.add(m);
        jMenuPlugin.addSeparator();
        jMenuBar1.add(jMenuPlugin);
      }

      for (int i = 0; i < plugins.length; i++) {
        // Only encrypted .sec files are treated as plugins; other entries and subdirectories are
        // ignored.
        if (plugins[i].endsWith(".sec")) {
            File fp = new File(fplugins, plugins[i]);
          if (fp.isFile()) {
            try {
		IXMLElement XMLFile = CXMLHelper.loadXMLcrypt(fp);
		// With is_plugin true, setXML appends tabs marked isPlugin without clearing existing tabs
		// or touching parameters, password or type list.
		setXML(XMLFile, true);
        Vector vElements = XMLFile.getChildrenNamed("UI_OBJECT");
		for(int t = 0; t < vElements.size(); t++) {
		  IXMLElement XMLUIObj = (IXMLElement) vElements.get(t);
		  JMenuItem m = new JMenuItem(l.s(XMLUIObj.getAttribute("Name", l.s("Plugin") + t)));

	          m.setIcon(new ImageIcon(CMainFrame.class.getResource("plugin.png")));
		  // setXML has just appended vElements.size() tabs at the end, so panel t sits at count -
		  // size + t; e.g. 3 tabs plus a plugin with 2 panels gives count 5 and commands "3" and
		  // "4".
		  m.setActionCommand("" + (TabbedPaneMain.getComponentCount() - vElements.size()+t));
		  jMenuPlugin.add(m);
	    m.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
			// The tab index travels as the action command string, so one listener class serves
			// every plugin item.
			int sel = Integer.parseInt(e.getActionCommand());
            TabbedPaneMain.setSelectedIndex(sel);
          }
        });
		}

            }
            catch (Exception ex) {
              ex.printStackTrace();
            }
          }
        }
      }
    }

    // Alt+E toggles the edit mode (password protected)
    jMenuBar1.registerKeyboardAction(new ActionListener() {
      // Alt+E handler registered WHEN_IN_FOCUSED_WINDOW on the menu bar, so it fires wherever
      // focus is in the frame.
      public void actionPerformed(ActionEvent e) {
        // Leaving edit mode needs no password: every panel is switched off and the edit-only
        // controls hidden again.
        if (global_edit_mode) {
          CMainFrame.this.setResizable(false);
          for (int i = 0; i < TabbedPaneMain.getTabCount();i++) {
            JScrollPane p = (JScrollPane) TabbedPaneMain.getComponentAt(i);
            CUiObjectPanel ep = (CUiObjectPanel) p.getViewport().getComponent(0);
            ep.setEditMode(false);
            global_edit_mode = false;
            MenuEinstellungen.setVisible(false);
            ButtonSaveConfig.setVisible(false);
          }
        }
        else {
          // The password dialog is modal, so isResult is read after the user closes it; a success
          // is kept in authenticate.
          if (!authenticate) {
	    CEditModePasswordDialog dlg = new
                CEditModePasswordDialog(XMLPassword);
            dlg.setLocation(CMainFrame.this.contentPane.getLocationOnScreen().
                            x + 100,
                            CMainFrame.this.contentPane.getLocationOnScreen().
                            y + 100);
            dlg.setVisible(true);
            authenticate = dlg.isResult();
          }
          // Entering edit mode makes the frame resizable, which matters because getXML saves the
          // current width and height.
          if (authenticate) {
            CMainFrame.this.setResizable(true);
            for (int i = 0; i < TabbedPaneMain.getTabCount();i++) {
              JScrollPane p = (JScrollPane) TabbedPaneMain.getComponentAt(i);
              CUiObjectPanel ep = (CUiObjectPanel) p.getViewport().getComponent(
                  0);
              ep.setEditMode(true);
              global_edit_mode = true;
              MenuEinstellungen.setVisible(true);
              ButtonSaveConfig.setVisible(true);
            }
          }
        }
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.ALT_MASK),
                                      JComponent.WHEN_IN_FOCUSED_WINDOW);

    // Exactly one subsystem reports link states to stateChanged and stateActive, chosen with the
    // same flags as the toolbar.
    if(CMainClass.UseBluetooth)
	CBluetoothSubsystem.getInstance().addStateListener(this);
    else if(CMainClass.UseUsb)
	CUsbSubsystem.getInstance().addStateListener(this);
    else
	CSerialSubsystem.getInstance().addStateListener(this);

	// Parameters 998, 997, 996 and 498 share one try, so if one is missing the later ones in this
	// block, including 494 to 496, are not registered.
	try {
	    CParameter.getParameterFromId(998).addChangeListener(this, mySourceId);
	    CParameter.getParameterFromId(997).addChangeListener(this, mySourceId);
	    CParameter.getParameterFromId(996).addChangeListener(this, mySourceId);
	    CParameter.getParameterFromId(498).addChangeListener(this, mySourceId);
		// 496, 495 and 494 each get their own try, so a configuration lacking one of them still
		// registers the rest.
		try {
		 CParameter.getParameterFromId(496).addChangeListener(this, mySourceId);
		}
		catch(Exception ex2)
		{}

		try {
		 CParameter.getParameterFromId(495).addChangeListener(this, mySourceId);
		}
		catch(Exception ex2)
		{}
		try {
		 CParameter.getParameterFromId(494).addChangeListener(this, mySourceId);
		}
		catch(Exception ex2)
		{}

	}
	catch(Exception ex) {
	    ex.printStackTrace();
	}

	// Scroll layout keeps many tabs on one row instead of wrapping them.
	TabbedPaneMain.setTabLayoutPolicy(TabbedPaneMain.SCROLL_TAB_LAYOUT);

	// Tooltips stay for 90 seconds, giving long parameter help texts time to be read.
	ToolTipManager.sharedInstance().setDismissDelay(90000);

	upload_merk = new File("firmware");

	this.setResizable(false);
	// The frame itself is the timer's ActionListener, so each tick lands in actionPerformed on the
	// event thread.
	timer = new Timer(200, this);
	timer.start();

	// The glass pane uses a null layout, so showEnterLabel can place the label by absolute
	// coordinates.
	glass = (JPanel) this.getGlassPane();
	glass.setVisible(false);
	glass.setLayout(null);

	glassLabel = new JLabel(l.s("Hit Enter to Send"));
	glassLabel.setBackground(Color.white);
	glassLabel.setHorizontalAlignment(SwingConstants.CENTER);
	glass.add(glassLabel);
	glassLabel.setOpaque(true);
	glassLabel.setLocation(50,100);
	glassLabel.setSize(190,30);
	glassLabel.setBorder(BorderFactory.createLineBorder(Color.gray));
	glassLabel.setIcon(new ImageIcon(CMainFrame.class.getResource("enter.png")));
  }

  // access to myself
  public static CMainFrame getInstance() {
    return myInstance;
  }

  /**
   * Shows the "Hit Enter to Send" hint next to a screen point and records c as its owner; the
   * coordinates are converted from screen to glass-pane space.
   */
  public void showEnterLabel(int x, int y, Component c){
	  glass.setVisible(true);
	  message_component = c;
	  int relposx = x - glass.getLocationOnScreen().x;
	  int relposy = y - glass.getLocationOnScreen().y;
	  // Near the bottom or right edge the label is moved the other way; e.g. with a 600 px wide
	  // glass a relative x of 500 exceeds 420, so the label goes to 360 instead of 510.
	  if(relposy > (glass.getSize().height - 40))
		  relposy -= 30;
	  else relposy += 20;
	  if(relposx > (glass.getSize().width - 180))
		  relposx -= 140;
	  else
		  relposx += 10;

	  glassLabel.setLocation(relposx, relposy);

  }

  /**
   * Hides the hint only when c is the component that showed it, so one field's focus loss cannot
   * hide another field's hint.
   */
  public void hideEnterLabel(Component c) {
	  if(message_component == c) {
		  if(glass != null)
			glass.setVisible(false);
		  message_component = null;
	  }
  }


  public void jMenuFileExit_actionPerformed(ActionEvent e) {
    System.exit(0);
  }

  public void jMenuHelpAbout_actionPerformed(ActionEvent e) {
    CMainFrame_Infodialog dlg = new CMainFrame_Infodialog(this);
    Dimension dlgSize = dlg.getPreferredSize();
    Dimension frmSize = this.getSize();
    Point loc = this.getLocation();
    dlg.setLocation( (frmSize.width - dlgSize.width) / 2 + loc.x,
                    (frmSize.height - dlgSize.height) / 2 + loc.y);
    dlg.setModal(true);
    dlg.pack();
    dlg.setVisible(true);
  }

  /**ErrorList */
public void jMenuError_actionPerformed(ActionEvent e) {
  CErrorList dlg = new CErrorList(this);
  Dimension dlgSize = dlg.getPreferredSize();
  Dimension frmSize = this.getSize();
  Point loc = this.getLocation();
  dlg.setLocation( (frmSize.width - dlgSize.width) / 2 + loc.x,
                  (frmSize.height - dlgSize.height) / 2 + loc.y);
  dlg.pack();
  dlg.setVisible(true);
}

/** Overridden so we can exit when window is closed */
protected void processWindowEvent(WindowEvent e) {
	// The superclass call comes first so listeners still receive the closing event before the
	// process exits.
	super.processWindowEvent(e);
	if (e.getID() == WindowEvent.WINDOW_CLOSING) {
	   jMenuFileExit_actionPerformed(null);
	}
  }

  /**
   * Writes the configuration twice: plain without keys, encrypted with the KEYS element; each
   * write uses its own getXML call.
   */
  void ButtonSaveConfig_actionPerformed(ActionEvent e) {
    try {
      CXMLHelper.saveXML(new File(CMainClass.home_path + File.separator + CMainClass.config_path),this.getXML(false));
		  CXMLHelper.saveXMLcrypt(new File(CMainClass.home_path+ File.separator  +CMainClass.config_path_crypt),this.getXML(true));
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Rebuilds the ROOT element from live state: size, all parameters, each non-plugin tab,
   * password, optionally keys, the upload flag and the type list.
   */
  public IXMLElement getXML(boolean add_secure) {
    IXMLElement XMLTopPanel = new XMLElement("ROOT");

	XMLTopPanel.setAttribute("Version", sFileVersion);
    XMLTopPanel.setAttribute("W", "" + this.getSize().width);
    XMLTopPanel.setAttribute("H", "" + this.getSize().height);

    // Parameters go in first, matching setXML, which loads the PARAMETER child before building
    // panels.
    XMLTopPanel.addChild(CParameter.getAllXML());

    // Each tab is assumed to hold a JScrollPane whose viewport holds a CUiObjectPanel, as setXML
    // builds them.
    for (int i = 0; i < TabbedPaneMain.getTabCount(); i++) {
      JScrollPane p = (JScrollPane) TabbedPaneMain.getComponentAt(i);
      CUiObjectPanel e = (CUiObjectPanel) p.getViewport().getComponent(0);
      IXMLElement XMLTmp = e.getXML();
      XMLTmp.setAttribute("Name", TabbedPaneMain.getTitleAt(i));
      XMLTmp.setAttribute("Height", "" + e.getPreferredSize().height);
      XMLTmp.setAttribute("Width", "" + e.getPreferredSize().width);

      // Plugin panels are marked isPlugin by setXML and skipped, so plugins never get copied into
      // the configuration file.
      if (!XMLTmp.getAttribute("isPlugin", "").equalsIgnoreCase("True"))
        XMLTopPanel.addChild(XMLTmp);
    }

    if (XMLPassword != null)
      XMLTopPanel.addChild(XMLPassword);

    // Keys are added only for the encrypted copy; ButtonSaveConfig passes false for the plain
    // file.
    if (add_secure)
      if (XMLKeys != null)
	    XMLTopPanel.addChild(XMLKeys);

    IXMLElement XMLMenue = new XMLElement("MENUE");
    if (allow_update)
      XMLMenue.setAttribute("Upload", "Enabled");
    else
      XMLMenue.setAttribute("Upload", "Disabled");
    XMLTopPanel.addChild(XMLMenue);

    XMLTopPanel.addChild(CParameterType.getXmlList());

    return XMLTopPanel;
  }

  /**
   * Applies a ROOT element; for a configuration it resets parameters and tabs and reads password,
   * keys, upload flag and type list, while a plugin only appends its panels as extra tabs.
   */
  public void setXML(IXMLElement XMLTopPanel,boolean is_plugin) {
    if (!is_plugin) {
      // load the xml parameter list
      IXMLElement XMLParameter = XMLTopPanel.getFirstChildNamed("PARAMETER");

      if (XMLParameter != null) {
        CParameter.setAllXML(XMLParameter);
      }
      // Existing tabs are removed only for a configuration; plugins are added after it and must
      // keep its tabs.
      TabbedPaneMain.removeAll();
      sFileVersion = XMLTopPanel.getAttribute("Version","5.0");
    }
    Vector vElements = XMLTopPanel.getChildrenNamed("UI_OBJECT");
    for (int i = 0; i < vElements.size(); i++) {
      IXMLElement XMLPanel = (IXMLElement) vElements.get(i);
      if (is_plugin) {
        XMLPanel.setAttribute("isPlugin", "True");
      }
      CUiObjectPanel PanelEditTmp = new CUiObjectPanel();
      JScrollPane ScrollPaneTmp = new JScrollPane();
      // The panel reads its XML before the tab is added because the tab title comes from the
      // panel's getI18nName.
      PanelEditTmp.setXML(XMLPanel);
      TabbedPaneMain.add(ScrollPaneTmp, PanelEditTmp.getI18nName().toString());

      ScrollPaneTmp.getViewport().add(PanelEditTmp, null);

      // Size comes from the Width and Height that getXML wrote, 1000 by 1000 when absent, so the
      // scroll pane knows the scrollable area.
      PanelEditTmp.setPreferredSize(new Dimension(XMLPanel.getAttribute("Width",1000), XMLPanel.getAttribute("Height",1000)));
      PanelEditTmp.setLayout(null);
      // The tab just added is the last component, so count - 1 addresses it; the icon path is
      // relative to home_path.
      TabbedPaneMain.setIconAt(TabbedPaneMain.getComponentCount()-1, new ImageIcon(CMainClass.home_path + File.separator + PanelEditTmp.getIconImagePath()));
      PanelEditTmp.reselect_active();
    }

    if (!is_plugin) {
      XMLPassword = XMLTopPanel.getFirstChildNamed("PASSWORD");

      // Without a PASSWORD child a default element is created so getXML and the password dialogs
      // always have one.
      if (XMLPassword == null) {
        XMLPassword = new XMLElement("PASSWORD");
	XMLPassword.setAttribute("Value", "ups...");
      }

      if(XMLKeys == null)
	XMLKeys = XMLTopPanel.getFirstChildNamed("KEYS");

      IXMLElement XMLAllowUpload = XMLTopPanel.getFirstChildNamed("MENUE");
      if (XMLAllowUpload != null) {
          // A MENUE element without an Upload attribute counts as Enabled; without MENUE at all,
          // allow_update keeps its value.
          allow_update = XMLAllowUpload.getAttribute("Upload", "Enabled").equalsIgnoreCase("Enabled");
          MenuAllowUpdate.setSelected(allow_update);
          MenuItemUpload.setVisible(allow_update);
      }

      // Only a TYPELIST child reinitialises CParameterType; otherwise the earlier type list stays
      // in effect.
      IXMLElement XMLTypelist = XMLTopPanel.getFirstChildNamed("TYPELIST");
      if (XMLTypelist != null) {
        CParameterType.init(XMLTypelist);
      }
    }
  }

  /**
   * Opens the panel list dialog on TabbedPaneMain, so it works on the live tabs directly.
   */
  void jMenuItem1_actionPerformed(ActionEvent e) {
    CMainFramePanelList dlg = new CMainFramePanelList(this, TabbedPaneMain);
    dlg.setVisible(true);
  }

  /**
   * Opens the parameter list dialog; it sits in the Settings menu, which is visible only in edit
   * mode.
   */
  void jMenuItem2_actionPerformed(ActionEvent e) {
    CParameterListDialog dlg = new CParameterListDialog(this);
    dlg.setVisible(true);
  }
/**
 * Static and public so other classes can set the port text; it is shared by all frames.
 */
public  static JLabel LabelPort = new JLabel();
  JLabel jLabel1 = new JLabel();
  JMenuItem jMenuItem6 = new JMenuItem();


	// alle werte aus File laden
	public void load_file(String path) {
		try {
		// Loads a parameter file after a version check and a user confirmation, applying only
		// values whose type is marked for loading.
		IXMLElement XMLData = CXMLHelper.loadXML(new File(path));
		// "5.0" gives 5*16+0 = 80 and "5.3" gives 83; a version without a dot throws and ends in
		// the "cannot be loaded" dialog.
		int version_code =Integer.parseInt(sConfigVersion.split("\\.")[0]) * 16 + Integer.parseInt(sConfigVersion.split("\\.")[1]);
		int file_version = -1;
		boolean version_valid = false;

		// First pass only reads register 109 to learn the file version; nothing is applied until
		// the version has been accepted.
		Enumeration ERegst = XMLData.getChildrenNamed("VALUE").elements();
		while (ERegst.hasMoreElements()) {
			IXMLElement XMLValue = (IXMLElement) ERegst.nextElement();
			int id = XMLValue.getAttribute("Register", -10000);
			int val = XMLValue.getAttribute("Value", -10000);
			if(id == 109) file_version = val;

			if((id == 109) && (val == version_code))
				version_valid = true;
			}
		// Besides an exact match, two pairs pass: 82 with 83, and 64 with 80, which also shows a
		// notice and converts the data.
		if((file_version == 82) && (version_code == 83))
			version_valid = true;
		else
			if((file_version == 64) && (version_code == 80)){
				version_valid = true;
				JOptionPane.showMessageDialog(null, "File " + path + " " + l.s("The File to load is of Version 4.0. It will be adapted\nautomatically to Version 5.0. Please check all settings after loading"), l.s("Warning"),JOptionPane.ERROR_MESSAGE);
				CConvertfrom40to50.convert(XMLData);

			}
			else if(!version_valid) {
				JOptionPane.showMessageDialog(null, "File " + path + " " + l.s("cannot be loaded!") + "\nWrong Version!", l.s("Error"),JOptionPane.ERROR_MESSAGE);
				// Matching versions still go through the 3.5 to 3.6 converter before values are
				// applied.
				return;
			}
			else
				CConvertfrom35to36.convert(XMLData);

		// Modal dialog; values are applied only if the user confirms with isErgebnis.
		CLoadTypeDialog dlg = new CLoadTypeDialog(this);
		dlg.setSize(400,220);
		dlg.setLocation(contentPane.getLocationOnScreen().x + 100, contentPane.getLocationOnScreen().y+100);
	        dlg.setVisible(true);

	if(dlg.isErgebnis()) {

		Enumeration ERegs = XMLData.getChildrenNamed("VALUE").elements();
		while (ERegs.hasMoreElements()) {
			IXMLElement XMLValue = (IXMLElement) ERegs.nextElement();
			int id = XMLValue.getAttribute("Register", -10000);
			int val = XMLValue.getAttribute("Value", -10000);
			// -10000 marks a missing Register or Value attribute, so incomplete VALUE entries are
			// skipped.
			if(id > -10000 && val > -10000) {
				CParameter p = CParameter.getParameterFromId(id);
				if (p != null) {
				  int partype = p.getType();
				  CParameterType pt;
				   pt = CParameterType.getType(partype);

					// Three checks must pass: the type exists, the type is marked to load, and the
					// parameter has setOnLoad.
					if (pt != null && pt.isToLoad() && p.setOnLoad) {
							// Each value goes through adjustParameter tagged with this frame's id,
							// so registered listeners see the change.
							CParameter.adjustParameter(new CAdjustment(mySourceId,id,val));
					}
				}
			}
		}

	}

		}
		catch (Exception ex) {
		  JOptionPane.showMessageDialog(null, "File " + path + " " + l.s("cannot be loaded!"), l.s("Error"),JOptionPane.ERROR_MESSAGE);
		  ex.printStackTrace();
		}

	}

  	/**
  	 * Returns register 109 of the given file, the first match if several exist, and 0 when the
  	 * file cannot be read or has no such entry.
  	 */
  	public int getFileVersion(String path) {
		try {
			IXMLElement XMLData = CXMLHelper.loadXML(new File(path));
			Enumeration ERegs = XMLData.getChildrenNamed("VALUE").elements();
			while (ERegs.hasMoreElements()) {
				IXMLElement XMLValue = (IXMLElement) ERegs.nextElement();
				int id = XMLValue.getAttribute("Register", -10000);
				int val = XMLValue.getAttribute("Value", -10000);
				if(id == 109)
					return val;
			}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
  	}

	// alle werte aus File laden
	public void load_file_all(String path) {
		try {
		// Unlike load_file, this path has no version check, no confirmation and no type filter;
		// only setOnLoad decides.
		IXMLElement XMLData = CXMLHelper.loadXML(new File(path));
		Enumeration ERegs = XMLData.getChildrenNamed("VALUE").elements();
		while (ERegs.hasMoreElements()) {
			IXMLElement XMLValue = (IXMLElement) ERegs.nextElement();
			int id = XMLValue.getAttribute("Register", -10000);
			int val = XMLValue.getAttribute("Value", -10000);
			if(id > -10000 && val > -10000) {
				CParameter p = CParameter.getParameterFromId(id);
				if (p != null) {
				  int partype = p.getType();
				  CParameterType pt;
				   pt = CParameterType.getType(partype);

					if (p.setOnLoad) {
							CParameter.adjustParameter(new CAdjustment(mySourceId,id,val));
					}
				}
			}
		}
		// After all values, parameter 999 is set to 1.0, as stateChanged also does on connecting.
		CParameter.adjustParameter(new CAdjustment(mySourceId,999,1.0));
		}
		catch (Exception ex) {
		  JOptionPane.showMessageDialog(null, "File " + path + " " + l.s("cannot be loaded!"), l.s("Error"),JOptionPane.ERROR_MESSAGE);
		  ex.printStackTrace();
		}
	}

	/**
	 * Opens a chooser for .vbr files, remembers the chosen path and passes it to load_file.
	 */
	void MenuItemParLaden_actionPerformed(ActionEvent e) {
	JFileChooser chooser = new JFileChooser();
chooser.setCurrentDirectory(new File(path));
chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
// Directories stay accepted so the user can still navigate in the chooser.
chooser.setFileFilter(new FileFilter() {
	public boolean accept(File f) {
	if(f.getName().toLowerCase().endsWith(".vbr") || f.isDirectory()) return true; else return false;
	}
	public String getDescription() { return "VBar Configuration Files (*.vbr)";}
});
int returnVal = chooser.showOpenDialog(this);
if (returnVal == JFileChooser.APPROVE_OPTION) {
  path = chooser.getSelectedFile().getPath();
	load_file(path);
	}
	}

  /**
   * Saves every parameter marked readOnSave as a REGISTER element of VALUE children, the form that
   * load_file reads back.
   */
  void MenuItemParSpeich_actionPerformed(ActionEvent e) {
	JFileChooser chooser = new JFileChooser();
	chooser.setCurrentDirectory(new File(path));
	chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	chooser.setFileFilter(new FileFilter() {
		public boolean accept(File f) {
		if(f.getName().toLowerCase().endsWith(".vbr") || f.isDirectory()) return true; else return false;
		}
		public String getDescription() { return "VBar Configuration Files (*.vbr)";}
	});
	int returnVal = chooser.showSaveDialog(this);
	if (returnVal == JFileChooser.APPROVE_OPTION) {
		path = chooser.getSelectedFile().getPath();
		// A .vbr extension is added when missing, before the existence check, so the check looks
		// at the file that will be written.
		if(!path.toLowerCase().endsWith(".vbr"))
			path += ".vbr";
		File myfile = new File(path);
		if(myfile.exists()) {
			// Answering No cancels the save; the file is otherwise overwritten.
			if(JOptionPane.showConfirmDialog(this, "File " + path + " " + l.s("already exists. Overwrite file ?"), l.s("Error"), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
				return;
		}

		try {
		  IXMLElement XMLRegister = new XMLElement("REGISTER");

		  for(int i = 0; i < CParameter.allParameter.size(); i++) {
		    CParameter p = (CParameter) CParameter.allParameter.get(i);
		    // Values are stored as the id and the current value of each parameter, both as text
		    // attributes.
		    if(p.readOnSave) {
			IXMLElement XMLValue = new XMLElement("VALUE");
			XMLValue.setAttribute("Register", p.id+"");
			XMLValue.setAttribute("Value", p.value+"");
			XMLRegister.addChild(XMLValue);
		    }
		  }

		  CXMLHelper.saveXML(new File(path), XMLRegister);
		}
		catch (Exception ex) {
		  JOptionPane.showMessageDialog(this, "File " + path + " " + l.s("cannot be saved!"), l.s("Error"),JOptionPane.ERROR_MESSAGE);
		  ex.printStackTrace();
		}
	}
	}

        /**
         * Opens the Bluetooth selector or the serial port dialog; with USB nothing happens.
         */
        void MenuItemSelectPort_actionPerformed(ActionEvent e) {
	if(CMainClass.UseBluetooth) {
	    CBTSelector dlg = new CBTSelector(this);
	    dlg.pack();
	    dlg.setLocation(getLocationOnScreen().x + 100,getLocationOnScreen().y - 5);
	    dlg.setVisible(true);
	}
	else if(!CMainClass.UseUsb) {

	  PortSelectDialog dlg = new PortSelectDialog();
	  dlg.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	      // The port restarts only if none is open, a different port was chosen, or the status
	      // label does not show the connected text.
	      if(CSerialSubsystem.getInstance().getPort() == null || !CSerialSubsystem.getInstance().getPort().getName().equalsIgnoreCase(e.getActionCommand()) || LabelVerbindung.getText().indexOf(l.s("connected")) < 0) {
		CSerialSubsystem.getInstance().stopPort();
		CSerialSubsystem.getInstance().startPort();
	      }
	    }
	  });
	  dlg.pack();
	  dlg.setLocation(getLocationOnScreen().x + 100,getLocationOnScreen().y - 5);
	  dlg.setVisible(true);

	}
	}

 /**
  * Toolbar Load does the same as the Parameter > Load menu item.
  */
 void ButtonLoadParam_actionPerformed(ActionEvent e) {
	 MenuItemParLaden_actionPerformed(e);
 }

 /**
  * Toolbar Save does the same as the Parameter > Save menu item.
  */
 void ButtonSaveParam_actionPerformed(ActionEvent e) {
 	MenuItemParSpeich_actionPerformed(e);
 }

	/**
	 * Link state callback: 1 lost, 2 connected, 3 port opened, 4 no port; other values change
	 * nothing.
	 */
	public void stateChanged(int state) {
	    switch(state) {
		case 1:
		    LabelVerbindung.setBackground(Color.red);
		    LabelVerbindung.setText(l.s("no Connection"));
		    port_active = false;
		     idle_time = 0;
		    break;
		// On connecting, parameter 999 is set to 1.0, as after load_file_all.
		case 2:
		    LabelVerbindung.setBackground(Color.green);
		    LabelVerbindung.setText(l.s("connected"));
		    CParameter.adjustParameter(new CAdjustment(mySourceId,999,1.0));
		    port_active = true;
		    break;
		// Reads the name from the serial subsystem even when another subsystem reports the state.
		case 3:
		    LabelPort.setText(CSerialSubsystem.getInstance().getPort().getName());
		    break;

		case 4:
		    LabelPort.setText("<none>");
		    break;
	    }
	}

	/**
	 * Transfer state callback: 0 sending, 1 ready, 2 timeout, 3 checksum error, each shown in
	 * LabelAktiv.
	 */
	public void stateActive(int state) {
	    switch(state) {
		case 0:
		    LabelAktiv.setText("  " + l.s("sending data... please wait") + "  ");
		    LabelAktiv.setBackground(Color.orange);
		    break;
		case 1:
		    LabelAktiv.setBackground(Color.green);
		    LabelAktiv.setText("  " + l.s("ready") + "  ");
		    break;
		case 2:
		    LabelAktiv.setBackground(Color.red);
		    LabelAktiv.setText("  " + l.s("Timeout!") + "  ");
		    break;
		case 3:
		    LabelAktiv.setBackground(Color.red);
		    LabelAktiv.setText("  " + l.s("Check sum error! Please check Connection!") + "  ");
		    break;
	    }
	}

  /**
   * The password dialog receives the shared PASSWORD element, so its changes go out with the next
   * getXML.
   */
  void jMenuItem4_actionPerformed(ActionEvent e) {
    CNewPasswordDialog dlg = new CNewPasswordDialog(this,XMLPassword);
    dlg.pack();
    dlg.setLocation(this.getLocationOnScreen().x + 100, this.getLocationOnScreen().y + 10);
    dlg.setVisible(true);
  }

  /**
   * Starts a firmware upload from a .trec or .urec file; Bluetooth is refused, USB passes a null
   * port and serial requires an open port.
   */
  void MenuItemUpload_actionPerformed(ActionEvent e) {
  if(CMainClass.UseBluetooth)
	  JOptionPane.showMessageDialog(null, "No Firmware Updates over Bluetooth!!", l.s("Error"),JOptionPane.ERROR_MESSAGE);
  else if(CMainClass.UseUsb){
      JFileChooser chooser = new JFileChooser();
			chooser.setCurrentDirectory(upload_merk);
			chooser.setFileFilter(new FileFilter() {
			public boolean accept(File f) {
			if(f.getName().toLowerCase().endsWith(".trec") || f.getName().toLowerCase().endsWith(".urec") || f.isDirectory()) return true; else return false;
			}
			public String getDescription() { return "VBar Firmware Files (*.trec,*.urec)";}
			});
			int returnVal = chooser.showOpenDialog(null);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
        // The chooser can return a typed name that does not exist, so existence is checked before
        // the handler starts.
        if (chooser.getSelectedFile().exists()) {
			upload_merk = chooser.getSelectedFile();
        	// The handler is started by its constructor; only the chosen file and this frame are
        	// passed, with a null port for USB.
        	new CUpdateHandler(null, chooser.getSelectedFile(),this);
        }
        else
          JOptionPane.showMessageDialog(null, l.s("The selected Firmware File cannot be found") + ": " + chooser.getSelectedFile().getName(), l.s("Error"),JOptionPane.ERROR_MESSAGE);
      }
  }
  else {
     // Checked before the chooser so no file is asked for when there is nothing to upload to.
     if (CSerialSubsystem.getInstance().getPort() == null)
      JOptionPane.showMessageDialog(null, l.s("Port not Available"), l.s("Error"),JOptionPane.ERROR_MESSAGE);
     else {
       JFileChooser chooser = new JFileChooser();
			chooser.setCurrentDirectory(upload_merk);
			chooser.setFileFilter(new FileFilter() {
			public boolean accept(File f) {
			if(f.getName().toLowerCase().endsWith(".trec") || f.getName().toLowerCase().endsWith(".urec") || f.isDirectory()) return true; else return false;
			}
			public String getDescription() { return "VBar Firmware Files (*.trec,*.urec)";}
			});
			int returnVal = chooser.showOpenDialog(null);
       if (returnVal == JFileChooser.APPROVE_OPTION) {
         if (chooser.getSelectedFile().exists()) {
			 upload_merk = chooser.getSelectedFile();
           new CUpdateHandler(CSerialSubsystem.getInstance().getPort(), chooser.getSelectedFile(),this);
         }
         else
           JOptionPane.showMessageDialog(null, l.s("The selected Firmware File cannot be found") + ": " + chooser.getSelectedFile().getName(), l.s("Error"),JOptionPane.ERROR_MESSAGE);
       }


     }
  }
  }

	/**
	 * Opens the online update dialog only when not on Bluetooth and the link has reported
	 * connected.
	 */
	void MenuItemOnlineUpdate_actionPerformed(ActionEvent e) {
	if(CMainClass.UseBluetooth)
	 	JOptionPane.showMessageDialog(null, l.s("No Firmware Updates over Bluetooth!!"), l.s("Error"),JOptionPane.ERROR_MESSAGE);
	else if(!port_active)
	  JOptionPane.showMessageDialog(null, l.s("Port not Available"), l.s("Error"),JOptionPane.ERROR_MESSAGE);
	else {
       // setSize after pack fixes the dialog at 600 by 400 whatever its preferred size.
       CSoftwareSelector dlg = new CSoftwareSelector(this);
       dlg.setLocation(this.getLocationOnScreen().x+80,this.getLocationOnScreen().y-8);
       dlg.pack();
       dlg.setSize(600,400);
       dlg.setVisible(true);
     }
  }

	/**
	 * Sends 0.0 to parameter 998 tagged with this frame's id.
	 */
	void MenuItemHandbuch_actionPerformed(ActionEvent e) {
		CParameter.adjustParameter(new CAdjustment(mySourceId,998,0.0));
	}

	/**
	 * Reacts to the registered parameters; each id is checked on its own, so one adjustment runs
	 * at most one branch.
	 */
	public void newValue(CAdjustment adjustment) {
		if(adjustment.getParameter() == 998) {
		}

		if(adjustment.getParameter() == 997) {
			try {
				// 10101 opens the preset selector, 100 moves one tab forward, 101 one tab back,
				// any other value selects that tab index; an index out of range throws and is
				// caught below.
				if(adjustment.getValue() == 10101)
					ButtonSelectModel_actionPerformed(new ActionEvent(this,0, ""));
						else if(adjustment.getValue() == 100)
							TabbedPaneMain.setSelectedIndex(TabbedPaneMain.getSelectedIndex() + 1);
						else if(adjustment.getValue() == 101)
							TabbedPaneMain.setSelectedIndex(TabbedPaneMain.getSelectedIndex() - 1);
						else
							TabbedPaneMain.setSelectedIndex(adjustment.getValue());
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}

		}

		if(adjustment.getParameter() == 996) {
			ButtonSelectModel_actionPerformed(new ActionEvent(this,0, ""));

		}

		if (adjustment.getParameter() == 498) {
                    // Bit 5 (value 32) of register 498 shows the event log menu item.
                    if ( (adjustment.getValue() & 32) > 0) {
			// Visibility is changed only when it differs, so repeated values leave the item as it
			// is.
			if(!jMenuError.isVisible())
				jMenuError.setVisible(true);
                    }
			else
			{
			if(jMenuError.isVisible())
				jMenuError.setVisible(false);
                    }
                }

		// Register 496 drives the lock exchange; 494 and 495 must have arrived first, since
		// lock_oem and lock_key are read here.
		if (adjustment.getParameter() == 496) {
			int lock_status = adjustment.getValue();
			try {
			// Without keys the exchange is skipped; the early return also leaves the 495 and 494
			// checks below, which is harmless for a 496 adjustment.
			if(XMLKeys == null) {
				System.out.println("no Key.");
				return;
			}

			// Only a 1 from another source starts the exchange; the frame's own writes carry
			// mySourceId, so if they come back through newValue they fail this check.
			if(adjustment.getSourceID() != mySourceId && lock_status == 1) {
				lock_pos = 0;
				boolean lock_state = false;

				// Searches the KEYS children for the one whose Id equals lock_oem; with no match
				// lock_state stays false and nothing is sent.
				for(int t = 0; t < XMLKeys.getChildrenCount(); t++) {
					int id = XMLKeys.getChildAtIndex(t).getAttribute("Id",-1);
					if(id ==  lock_oem) {
						IXMLElement XMLOem = XMLKeys.getChildAtIndex(t);
						IXMLElement XMLKey = XMLOem.getFirstChildNamed("KEY");

						// The entry counts only if some child has the current locale's language as
						// Code and a Csum equal to CMainClass.lang_csum.
						for(int ln = 0; ln < XMLOem.getChildrenCount(); ln++) {
							IXMLElement XMLLang = XMLOem.getChildAtIndex(ln);
							if((XMLLang.getAttribute("Code","").equals(Locale.getDefault().getLanguage())) && (XMLLang.getAttribute("Csum",0) == CMainClass.lang_csum))
								lock_state = true;
						}

						if(lock_state) {
							String sKey = XMLKey.getContent();
							StringTokenizer st = new StringTokenizer(sKey, ",");
							int p = 0;
							while(st.hasMoreTokens()) {
								// Key bytes are comma separated and parsed by Integer.decode, so
								// decimal, 0x and # hex and leading 0 octal all work.
								key[p++] = Integer.decode(st.nextToken().trim()).intValue();
							}
						}
						else {

							// The unsupported-language dialog appears once per session;
							// first_error_message is cleared after the first miss.
							if(first_error_message) {
							Object [] options={"Cancel"};
							JOptionPane.showOptionDialog(CMainClass.frame,
									l.s("Language not supported"),
									l.s("Error"),
									JOptionPane.OK_CANCEL_OPTION,
									JOptionPane.ERROR_MESSAGE,
									null,options,null);
						}
						first_error_message = false;
						}

					}
				}

				// Ten steps, each reading register 510+lock_pos, masking it and writing the result
				// to 496.
				if(lock_state) {
					for(int j = 0; j < 10; j++) {
						int val = CParameter.getParameterFromId(510+lock_pos).value;
						// The mask is shifted by (lock_pos+1) mod 3, so steps 0, 1 and 2 shift by
						// 1, 2 and 0 in turn.
						int code1 = (lock_key ^ lock_key_ref);
						int code2 = (code1 >> ((lock_pos+1) % 3));
						// For example lock_key 0x2C4 gives code1 0, code2 0 and code3 0x11; a
						// register value 0x35 then becomes 0x24 before the key byte.
						int code3 = code2+0x11;
						code3 &= 0xff;

						val ^= code3;
						val &= 0xff;

						// The key byte is applied last, and each stage keeps only the low 8 bits.
						val ^= key[lock_pos];
						val &= 0xff;
						// A zero result is replaced with 0x19, so 0 is never sent on 496.
						if(val == 0)
							val = 0x19;
						CParameter.adjustParameter(new CAdjustment(mySourceId,496,val));

						// lock_pos reaches 10 after the loop and is reset to 0 at the start of the
						// next exchange.
						lock_pos++;
					}
				}

			}
			}
			catch(Exception e) {
				e.printStackTrace();
			}

                   }

				   // Stored only; used by the next 496 exchange.
				   if (adjustment.getParameter() == 495) {
						lock_key = adjustment.getValue();
					}

					 // Stored only; picks the KEYS entry in the next 496 exchange.
					 if (adjustment.getParameter() == 494) {
						lock_oem = adjustment.getValue();
					}

	}

	/**
	 * Opens the preset selector; reached from the toolbar button and from registers 996 and 997
	 * (value 10101).
	 */
	void ButtonSelectModel_actionPerformed(ActionEvent e) {
		CModelSelector dlg = new CModelSelector(this);
		dlg.setLocation(this.getLocationOnScreen().x + 20, this.getLocationOnScreen().y + 20);
		dlg.pack();
		dlg.setVisible(true);
	}

	/**
	 * Lets the language error dialog in the 496 exchange show only once.
	 */
	boolean first_error_message = true;
	/**
	 * Blink phase of the Enter hint, flipped on every timer tick.
	 */
	boolean bt;



	/**
	 * Timer tick every 200 ms: the hint alternates red and black, so one full blink takes 400 ms.
	 */
	public void actionPerformed ( ActionEvent actionEvent ) {
		bt = !bt;
		if(bt)
			glassLabel.setForeground(Color.RED);
		else
			glassLabel.setForeground(Color.BLACK);

		// Counts ticks; stateChanged(1) resets it to 0.
		idle_time++;
	}


  /**
   * Tab UI whose tab size and tab area are all zero, so the tab strip takes no space and only the
   * selected panel shows.
   */
  private class TabsUI extends BasicTabbedPaneUI {
    public TabsUI() {
      super();
    }
    /**
     * Zero width and height for each tab, so no header is drawn.
     */
    protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics ) {
      return 0;
    }
    protected int calculateTabHeight( int tabPlacement, int tabIndex, int fontHeight ) {
      return 0;
    }
    /**
     * A zero-size tab area lets the content fill the whole tabbed pane.
     */
    protected int calculateTabAreaHeight(int tabPlacement, int horizRunCount, int maxTabHeight) {
      return 0;
    }
    protected int calculateTabAreaWidth(int tabPlacement, int horizRunCount, int maxTabHeight) {
      return 0;
    }
  }
}
