/*
 * Modal dialog asking which parameter groups to read, listed in a table backed by
 * CLoadTypeListModel. "Select all" marks every row through the model and leaves the dialog open.
 * OK and Cancel record the choice in ergebnis and dispose the dialog. Because the dialog is modal,
 * the caller's setVisible(true) blocks until it closes, after which isErgebnis tells whether to
 * proceed.
 */
package galrefen;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Frage nach auszulesenen Parameterumfang
 */
public class CLoadTypeDialog
		extends JDialog {
	private JPanel PanelButtons = new JPanel();
	private JButton ButtonOk = new JButton();
	private JButton ButtonCancel = new JButton();
	private JScrollPane ScrollPaneTableTypes = new JScrollPane();
	private JTable TableTypes = new JTable();
	private CLoadTypeListModel model = new CLoadTypeListModel();
	private JButton ButtonAll = new JButton();
	/**
	 * Starts false, so closing the window instead of pressing a button counts as cancel.
	 */
	private boolean ergebnis = false;

	/**
	 * Konstruktor
	 *
	 * @param parent Frame
	 * @throws HeadlessException
	 */
	public CLoadTypeDialog(Frame parent)
			throws HeadlessException {
		// true makes the dialog modal.
		super(parent, true);
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * GUI erzeugen
	 *
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		ButtonOk.setText(l.s("Ok"));
		ButtonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ButtonOk_actionPerformed(e);
			}
		});
		ButtonCancel.setText(l.s("Cancel"));
		ButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ButtonCancel_actionPerformed(e);
			}
		});
		ButtonAll.setText(l.s("Select all"));
		ButtonAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ButtonAll_actionPerformed(e);
			}
		});
		this.setTitle(l.s("Which parameters groups?"));
		this.getContentPane().add(PanelButtons, BorderLayout.SOUTH);
		PanelButtons.add(ButtonAll, null);
		PanelButtons.add(ButtonCancel, null);
		PanelButtons.add(ButtonOk, null);
		TableTypes.setModel(model);
		this.getContentPane().add(ScrollPaneTableTypes, BorderLayout.CENTER);
		ScrollPaneTableTypes.getViewport().add(TableTypes,
				null);

		// Widths are set after setModel, which creates the columns; the first two are capped at 20
		// pixels.
		TableTypes.getColumnModel().getColumn(0).setPreferredWidth(20);
		TableTypes.getColumnModel().getColumn(0).setMaxWidth(20);
		TableTypes.getColumnModel().getColumn(1).setPreferredWidth(20);
		TableTypes.getColumnModel().getColumn(1).setMaxWidth(20);
	}

	/**
	 * Ok gedrückt
	 *
	 * @param e ActionEvent
	 */
	void ButtonOk_actionPerformed(ActionEvent e) {
		ergebnis = true;
		dispose();
	}

	/**
	 * Abgebrochen
	 *
	 * @param e ActionEvent
	 */
	void ButtonCancel_actionPerformed(ActionEvent e) {
		ergebnis = false;
		dispose();
	}

	/**
	 * Alle auswählen
	 *
	 * @param e ActionEvent
	 */
	void ButtonAll_actionPerformed(ActionEvent e) {
		// Changes only the model's selection; ergebnis stays as it is until OK or Cancel.
		model.selectAll();
	}

	/**
	 * Freigabe der Auswahl
	 *
	 * @return boolean
	 */
	public boolean isErgebnis() {
		return ergebnis;
	}
}
