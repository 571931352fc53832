/*
 * Builds a small non-modal window with the logo, the program name and the version line. The
 * program name is taken from the owner frame's title, so a parent must be given. Ok only disposes
 * the window; it returns nothing.
 */
package galrefen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Info > "Info ...": program name and version. The caller sets modality, packs and places it.
 */
public class CMainFrame_Infodialog extends JDialog {
	JPanel PanelText = new JPanel();
	JPanel PanelButtons = new JPanel();
	JLabel LabelIcon = new JLabel();
	JLabel LabelName = new JLabel();
	JLabel LabelVersion = new JLabel();
	JButton ButtonOk = new JButton();
	GridLayout gridLayout1 = new GridLayout();
	Frame parent;

	public CMainFrame_Infodialog(Frame parent) {
		super(parent);
		this.parent = parent;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		// The program name is the main window's title without the "  [ file ]" suffix it gets
		// when a file was loaded at start.
		String sName = parent.getTitle();
		// For example, "Tool  [ a.vbr ]" becomes "Tool". The check is > 0, so a title that starts
		// with "  [" or has no suffix is kept whole.
		if (sName.indexOf("  [") > 0)
			sName = sName.substring(0, sName.indexOf("  ["));

		this.setTitle(l.s("Info"));
		this.setResizable(false);
		// getResource looks up logo53.png next to this class on the class path.
		LabelIcon.setIcon(new ImageIcon(CMainFrame_Infodialog.class.getResource("logo53.png")));
		LabelIcon.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		LabelName.setText(sName);
		LabelName.setHorizontalAlignment(SwingConstants.CENTER);
		LabelVersion.setText(l.s("Version") + " " + CVersion.sVersion);
		LabelVersion.setHorizontalAlignment(SwingConstants.CENTER);
		LabelVersion.setForeground(Color.blue);
		// One column and two rows put the name above the version.
		gridLayout1.setColumns(1);
		gridLayout1.setRows(2);
		PanelText.setLayout(gridLayout1);
		// The wider right border, 20 instead of 10, keeps the text away from the window edge.
		PanelText.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 20));
		ButtonOk.setText(l.s("Ok"));
		ButtonOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ButtonOk_actionPerformed(e);
			}
		});
		PanelText.add(LabelName, null);
		PanelText.add(LabelVersion, null);
		PanelButtons.add(ButtonOk, null);
		this.getContentPane().add(LabelIcon, BorderLayout.WEST);
		this.getContentPane().add(PanelText, BorderLayout.CENTER);
		this.getContentPane().add(PanelButtons, BorderLayout.SOUTH);
		// The Enter key triggers Ok.
		getRootPane().setDefaultButton(ButtonOk);
	}

	void ButtonOk_actionPerformed(ActionEvent e) {
		dispose();
	}
}
