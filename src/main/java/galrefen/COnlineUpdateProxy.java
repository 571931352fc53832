/*
 * Holds the proxy settings as public fields that the caller fills before showing the dialog and
 * reads back after it closes. Because the dialog is modal, setVisible blocks the caller until Ok
 * disposes it. The ok flag is what tells Ok apart from closing the window, since the fields keep
 * whatever was typed in either case.
 */
package galrefen;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Proxy settings for the online update. Modal: COnlineUpdate fills the fields, shows the dialog
 * and reads the fields back after it was closed.
 */
public class COnlineUpdateProxy extends JDialog {
	public JCheckBox CheckBoxAuth = new JCheckBox();
	/**
	 * These are plain text fields; nothing here checks that the port is a number or that the host
	 * is set.
	 */
	public JTextField TextFieldHost = new JTextField(20);
	public JTextField TextFieldPort = new JTextField(6);
	public JTextField TextFieldUsername = new JTextField(20);
	public JPasswordField TextFieldPassword = new JPasswordField(20);
	JPanel PanelFields = new JPanel();
	JPanel PanelButtons = new JPanel();
	JLabel LabelHost = new JLabel();
	JLabel LabelPort = new JLabel();
	JLabel LabelUsername = new JLabel();
	JLabel LabelPassword = new JLabel();
	JButton ButtonOk = new JButton();
	GridLayout gridLayout1 = new GridLayout();
	/** True once the dialog was closed with Ok. */
	public boolean ok = false;

	public COnlineUpdateProxy(Frame parent) {
		// true makes the dialog modal, which the caller depends on to read the fields only after
		// the dialog has closed.
		super(parent, true);
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		this.setTitle(l.s("Proxy"));
		LabelHost.setText(l.s("Host"));
		LabelPort.setText(l.s("Port"));
		CheckBoxAuth.setText(l.s("Authentication"));
		LabelUsername.setText(l.s("Username"));
		LabelPassword.setText(l.s("Password"));
		ButtonOk.setText(l.s("Ok"));
		ButtonOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ButtonOk_actionPerformed(e);
			}
		});
		// Two columns and five rows give five label-and-field pairs, filled left to right, top to
		// bottom.
		gridLayout1.setColumns(2);
		gridLayout1.setRows(5);
		gridLayout1.setHgap(6);
		gridLayout1.setVgap(4);
		PanelFields.setLayout(gridLayout1);
		PanelFields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		PanelFields.add(LabelHost, null);
		PanelFields.add(TextFieldHost, null);
		PanelFields.add(LabelPort, null);
		PanelFields.add(TextFieldPort, null);
		PanelFields.add(CheckBoxAuth, null);
		// The empty label fills the cell to the right of the check box, so the username and
		// password rows still have their label on the left.
		PanelFields.add(new JLabel(), null);
		PanelFields.add(LabelUsername, null);
		PanelFields.add(TextFieldUsername, null);
		PanelFields.add(LabelPassword, null);
		PanelFields.add(TextFieldPassword, null);
		PanelButtons.add(ButtonOk, null);
		this.getContentPane().add(PanelFields, BorderLayout.CENTER);
		this.getContentPane().add(PanelButtons, BorderLayout.SOUTH);
	}

	void ButtonOk_actionPerformed(ActionEvent e) {
		// ok is set only here; closing through the title bar leaves it false.
		ok = true;
		dispose();
	}
}
