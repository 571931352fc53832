/*
 * Dialog that asks for a new password twice and stores it encrypted in a given XML element. OK
 * checks that both entries match and have at least three characters. It then writes the encrypted
 * text to the element's "Value" attribute and closes. On a mismatch it shows an error and stays
 * open for another try. Cancel closes without touching the element.
 */
package galrefen;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import net.n3.nanoxml.IXMLElement;

public class CNewPasswordDialog extends JDialog {
	JPanel jPanel1 = new JPanel();
	JLabel jLabel1 = new JLabel();
	JLabel jLabel2 = new JLabel();
	JPanel jPanel2 = new JPanel();
	private JButton ButtonOK = new JButton();
	private JPasswordField PasswordField1 = new JPasswordField();
	private JPasswordField PasswordField2 = new JPasswordField();
	private JButton ButtonAbbruch = new JButton();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	/**
	 * Element passed in by the caller; only the OK handler writes to it.
	 */
	IXMLElement XMLPassword;
	public CNewPasswordDialog(JFrame parent,IXMLElement _XMLPassword)
	{
		super(parent);
		XMLPassword=_XMLPassword;
		try {
			// Layout errors are printed rather than thrown, so the dialog is still constructed.
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}

	}

	private void jbInit() throws Exception {
		jLabel1.setText("  "+l.s("new Passwort"));
		jLabel2.setText("  "+l.s("repeat Password"));
		ButtonOK.setText(l.s("Ok"));
		ButtonOK.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ButtonOK_actionPerformed(e);
				}
			});
		jPanel1.setLayout(gridBagLayout1);
		ButtonAbbruch.setText(l.s("Cancel"));
		ButtonAbbruch.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ButtonAbbruch_actionPerformed(e);
				}
			});
		PasswordField2.setText("");
		PasswordField1.setText("");
		this.setTitle(l.s("Change Edit Passwort"));
		jPanel2.add(ButtonAbbruch, null);		
		getContentPane().add(jPanel1,  BorderLayout.CENTER);
		// PasswordField2 sits in row 0 beside the "new" label, and PasswordField1 in row 1 beside
		// the "repeat" label.
		jPanel1.add(jLabel1,      new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 0, 2, 0), 16, 18));
		jPanel1.add(PasswordField2,      new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 138, 6));
		jPanel1.add(jLabel2,      new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 8, 0), 37, 18));
		jPanel1.add(PasswordField1,      new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 138, 6));
		getContentPane().add(jPanel2,  BorderLayout.SOUTH);
		jPanel2.add(ButtonOK, null);
		
	}
	void ButtonOK_actionPerformed(ActionEvent e) 
	{
		// The length is checked on one field only, but equal text means equal length. Entering
		// "ab" twice fails, while "abc" twice passes.
		if(PasswordField2.getText().equals(PasswordField1.getText()) && PasswordField1.getText().length()>=3)
		{
			try {
				// Encryption goes through CMainClass.sc. If it or setAttribute throws, the empty
				// catch skips dispose, so the dialog stays open.
				XMLPassword.setAttribute("Value",CMainClass.sc.encrypt(PasswordField2.getText()));
				dispose();
			}
			catch(Exception ex){}
		}
		else
		{
			JOptionPane.showMessageDialog(this, l.s("Both Entrys must be tha same, at least 3 characters"), l.s("Error"), JOptionPane.ERROR_MESSAGE);
		}
	}

	void ButtonAbbruch_actionPerformed(ActionEvent e) 
	{
		dispose();
	}
}
