/*
 * Modal, undecorated red dialog that asks for a password and records whether it matches the Value
 * attribute of the XML element passed in. Pressing Enter in the field runs the check, shows an
 * error if it fails and closes the dialog either way, after which the caller reads isResult.
 */
package galrefen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;

import net.n3.nanoxml.IXMLElement;

public class CEditModePasswordDialog extends JDialog
{
	/**
	 * Stays false unless a check succeeds; read it through isResult once the modal dialog has
	 * returned.
	 */
	boolean result =false;
	JPanel jPanel1 = new JPanel();
	JPasswordField jPasswordField1 = new JPasswordField();
	JLabel jLabel1 = new JLabel();
	BorderLayout borderLayout1 = new BorderLayout();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	IXMLElement XMLPasswort;
	public CEditModePasswordDialog(IXMLElement XMLPasswort) throws HeadlessException
	{
		this.XMLPasswort = XMLPasswort;
		try
		{
			jbInit();
		} catch (Exception e)
		{

			e.printStackTrace();
		}
	}
	private void jbInit() throws Exception
	{
		getContentPane().setBackground(Color.red);
		// With the close action disabled, Enter in the password field is the path that closes the
		// dialog.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		this.setModal(true);
		getContentPane().setLayout(borderLayout1);
		this.setUndecorated(true);
		jPasswordField1.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jPasswordField1_actionPerformed(e);
				}
			});
		jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel1.setText(l.s("Enter Password"));
		jPanel1.setBackground(Color.red);
		jPanel1.setBorder(BorderFactory.createRaisedBevelBorder());
		jPanel1.setLayout(gridBagLayout1);
		jPasswordField1.setText("");
		getContentPane().add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jLabel1,
					new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 0, 17, 0), 68, 13));
		jPanel1.add(jPasswordField1,
					new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(8, 0, 27, 18), 158, 11));
		this.setSize(new Dimension(328, 85));
	}
	void jPasswordField1_actionPerformed(ActionEvent e)
	{
		try
		{
			// Compares the typed text with what CMainClass.sc.decrypt returns for the stored
			// Value; an absent attribute is passed as an empty string, and any exception leaves
			// result false.
			if(jPasswordField1.getText().equals(CMainClass.sc.decrypt(XMLPasswort.getAttribute("Value","")))) result = true;
		} catch (Exception ex)
		{
			result = false;
		}
		if(!result) JOptionPane.showMessageDialog(this, "Passwort falsch", "Achtung", JOptionPane.ERROR_MESSAGE);
		// Closes after both success and failure, so a single wrong entry ends the dialog with
		// result false.
		dispose();
	}
	public boolean isResult()
	{
		return result;
	}
	
	
	
}
