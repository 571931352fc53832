/*
 * Modal dialog that drives an update run. It shows five stage labels, a scrolling log and a proxy
 * option. Start creates one COnlineUpdateThread and hands it this dialog. Closing always goes
 * through dispose: while a thread exists, the window is kept visible and the thread is asked to
 * cancel, and only reallyClose actually disposes the window. The "Use Proxy" box opens a
 * COnlineUpdateProxy dialog, and its host, port, credentials and auth choice are kept in fields
 * here between openings.
 */
package galrefen;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class COnlineUpdate extends JDialog {
	public JLabel LabelReadVersion = new JLabel();
	public JLabel LabelCheckUpdate = new JLabel();
	public JLabel LabelDownlodaUpdate = new JLabel();
	public JLabel LabelUploadDevice = new JLabel();
	public JLabel LabelInstallConfig = new JLabel();
	public JPanel jPanel1 = new JPanel();
	public JButton ButtonOk = new JButton();
	public JButton ButtonCancel = new JButton();
	public JScrollPane jScrollPane1 = new JScrollPane();
	public JTextArea TextAreaLog = new JTextArea();
	/**
	 * Stays null until Start is pressed, and this class never resets it. Once set, dispose cancels
	 * the thread instead of closing the window.
	 */
	public COnlineUpdateThread update_thread=null;
	public Frame parent;
	private JCheckBox jCheckBox1 = new JCheckBox();
	private JLabel jLabel1 = new JLabel();
	public String proxyHost="";
	/**
	 * The port is kept as text, the same form in which it is shown and edited in the proxy dialog.
	 */
	public String proxyPort="80";
	public String proxyUsername="";
	public String proxyPassword="";
	public boolean proxyUse=false;
	public boolean proxyUseAuth=false;
	
	public COnlineUpdate(Frame _parent)
	{
		// The true flag makes the dialog modal to its parent frame.
		super(_parent,true);	
		parent=_parent;
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	private void jbInit() throws Exception {
		LabelReadVersion.setEnabled(false);
		LabelReadVersion.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 25));
		LabelReadVersion.setToolTipText("");
		LabelReadVersion.setIcon(new ImageIcon(CMainClass.class.getResource("NONE.gif")));
		LabelReadVersion.setText("Read Version of Device");
		LabelReadVersion.setBounds(new Rectangle(50, 31, 321, 23));
		// With a null layout, each component is placed only by its setBounds rectangle, and
		// setSize below fixes the window at 480x537.
		getContentPane().setLayout(null);
		LabelCheckUpdate.setBounds(new Rectangle(50, 74, 385, 23));
		LabelCheckUpdate.setText("Check availability of Updates");
		LabelCheckUpdate.setIcon(new ImageIcon(CMainClass.class.getResource("NONE.gif")));
		LabelCheckUpdate.setToolTipText("");
		LabelCheckUpdate.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 25));
		LabelCheckUpdate.setEnabled(false);
		LabelDownlodaUpdate.setEnabled(false);
		LabelDownlodaUpdate.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 25));
		LabelDownlodaUpdate.setToolTipText("");
		LabelDownlodaUpdate.setIcon(new ImageIcon(CMainClass.class.getResource("NONE.gif")));
		LabelDownlodaUpdate.setText("Download Update");
		LabelDownlodaUpdate.setBounds(new Rectangle(50, 118, 357, 23));
		LabelUploadDevice.setBounds(new Rectangle(50, 160, 330, 23));
		LabelUploadDevice.setText("Upload to Device");
		LabelUploadDevice.setIcon(new ImageIcon(CMainClass.class.getResource("NONE.gif")));
		LabelUploadDevice.setToolTipText("");
		LabelUploadDevice.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 25));
		LabelUploadDevice.setEnabled(false);
		LabelInstallConfig.setEnabled(false);
		LabelInstallConfig.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 25));
		LabelInstallConfig.setToolTipText("");
		LabelInstallConfig.setIcon(new ImageIcon(CMainClass.class.getResource("NONE.gif")));
		LabelInstallConfig.setText("Install new PC Configuration");
		LabelInstallConfig.setBounds(new Rectangle(50, 203, 385, 23));
		jPanel1.setBounds(new Rectangle(14, 455, 451, 31));
		ButtonOk.setText("Start");
		ButtonOk.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ButtonOk_actionPerformed(e);
				}
			});
		ButtonCancel.setText("Close");
		ButtonCancel.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ButtonCancel_actionPerformed(e);
				}
			});
		jScrollPane1.setBounds(new Rectangle(14, 243, 448, 201));
		getContentPane().setBackground(SystemColor.control);
		// The window's close button has no default action. The Close button is the route into
		// dispose.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		TextAreaLog.setEditable(false);
		TextAreaLog.setText("Connect the VBar Controller to the PC, and ensure a valid Internet Connetion is available");
		TextAreaLog.setLineWrap(true);
		TextAreaLog.setWrapStyleWord(true);
		jCheckBox1.setText("Use Proxy");
		jCheckBox1.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					jCheckBox1_actionPerformed(e);
				}
			});
		// The blank label only takes up width, spacing the checkbox from the buttons in the
		// panel's default flow layout.
		jLabel1.setText("                           ");
		getContentPane().add(LabelCheckUpdate, null);
		getContentPane().add(LabelReadVersion, null);
		getContentPane().add(LabelDownlodaUpdate, null);
		getContentPane().add(LabelUploadDevice, null);
		getContentPane().add(LabelInstallConfig, null);
		jPanel1.add(jCheckBox1, null);
		jPanel1.add(jLabel1, null);
		jPanel1.add(ButtonCancel, null);
		jPanel1.add(ButtonOk, null);
		getContentPane().add(jScrollPane1, null);
		getContentPane().add(jPanel1, null);
		// Making the text area the viewport's view lets the log scroll once it outgrows the
		// 448x201 pane.
		jScrollPane1.getViewport().add(TextAreaLog, null);
		setSize(new Dimension(480, 537));
	}
	/**
	 * Calls JDialog's own dispose and bypasses the override below. It is the one way to close the
	 * window while a thread exists.
	 */
	public void reallyClose()
	{
		System.out.println("Cancel");
		super.dispose();
	}
	public void dispose()
	{
		if(update_thread!=null)
		{
			// The window stays shown while the thread handles the cancel request.
			setVisible(true);
			update_thread.cancel();
		}else {
			reallyClose();
		}
	}
	void ButtonCancel_actionPerformed(ActionEvent e) {
		dispose();
	}
	void ButtonOk_actionPerformed(ActionEvent e) {
		// Later presses do nothing while a thread exists, so each dialog starts at most one update
		// thread.
		if(update_thread==null)update_thread= new COnlineUpdateThread(this);
	}
	void addLog(String str)
	{
		// Each call rebuilds the whole text with the new entry on its own line. It then moves the
		// caret to the end so the view follows the newest entry.
		TextAreaLog.setText(TextAreaLog.getText()+"\n"+str);
		TextAreaLog.setCaretPosition(TextAreaLog.getText().length());
	}
	void addLogNoNewline(String str)
	{
		// Same as addLog, but the text continues the current last line.
		TextAreaLog.setText(TextAreaLog.getText()+str);
		TextAreaLog.setCaretPosition(TextAreaLog.getText().length());
	}
	void jCheckBox1_actionPerformed(ActionEvent e) 
	{
		if(jCheckBox1.isSelected())
		{
			COnlineUpdateProxy dlg=new COnlineUpdateProxy(parent);
			// The proxy dialog opens pre-filled with the values kept from the last time.
			dlg.CheckBoxAuth.setSelected(proxyUseAuth);
			dlg.TextFieldHost.setText(proxyHost);
			dlg.TextFieldPort.setText(proxyPort);
			dlg.TextFieldUsername.setText(proxyUsername);
			dlg.TextFieldPassword.setText(proxyPassword);
			dlg.pack();
			dlg.setLocation(getLocationOnScreen().x+50, getLocationOnScreen().y+200);
			dlg.setVisible(true);
			// Only Ok confirms the proxy; closing the proxy dialog otherwise unticks the box again.
			proxyUse=dlg.ok;
			jCheckBox1.setSelected(proxyUse);
			// Values are copied back even when Ok was not pressed, so edits are kept for next time
			// while proxyUse stays false.
			proxyUseAuth=dlg.CheckBoxAuth.isSelected();
			proxyHost=dlg.TextFieldHost.getText();
			proxyPort=dlg.TextFieldPort.getText();
			proxyUsername=dlg.TextFieldUsername.getText();
			proxyPassword=dlg.TextFieldPassword.getText();
		}
		else proxyUse=false;
	}
}
