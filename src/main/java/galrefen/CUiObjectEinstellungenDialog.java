/*
 * Builds a settings dialog for one UI component. It tests the component's type and fills a list
 * with entry rows, each of which reads one property from the component when it is constructed and
 * shows an editor for it. The rows are stacked in a scrolling grid. Pressing Ok walks the same
 * list in order and has every entry write its edited value back to the component, then disposes
 * the dialog; Cancel only disposes it. The two small adapter classes forward the button events to
 * the dialog's handlers.
 */
package galrefen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class CUiObjectEinstellungenDialog extends JDialog {
	JScrollPane ScrollPaneMain = new JScrollPane();
	JPanel PanelList = new JPanel();
	GridLayout gridLayout1 = new GridLayout();
	JPanel PanelButtonbar = new JPanel();
	JButton ButtonOk = new JButton();
	/**
	 * The component being edited. It is set before jbInit runs because every entry constructor
	 * reads that component's current properties.
	 */
	Component edit_component;
	private Border border2;
	/**
	 * Entries in the order they are shown and applied. Every add in this class is an entry, and
	 * both loops cast each element to CUiObjectEinstellungenEntry without checking.
	 */
	Vector settings = new Vector();
	private JButton ButtonAbbruch = new JButton();
	
	public CUiObjectEinstellungenDialog(JFrame parent, Component edit_component) 
		throws HeadlessException
	{
		super(parent);
		this.edit_component = edit_component;
		// An exception from jbInit is printed and swallowed, so the dialog is still returned. If
		// an entry constructor throws, the grid stays empty, because entries reach the panel only
		// in the last loop of jbInit.
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		Border border1 = BorderFactory.createBevelBorder(BevelBorder.RAISED,Color.white,Color.white,new Color(103, 101, 98),new Color(148, 145, 140));
		border2 = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(SystemColor.controlText,1),BorderFactory.createEmptyBorder(2,2,2,2));
		Border border3 = BorderFactory.createEmptyBorder(2,2,2,2);
		PanelList.setLayout(gridLayout1);
		gridLayout1.setHgap(3);
		// With 20 fixed rows and the default column count of zero, GridLayout adds a column per 20
		// entries, so 21 entries give two columns. It sizes every row to one twentieth of the
		// panel height, so a short list still reserves 20 row slots.
		gridLayout1.setRows(20);
		gridLayout1.setVgap(3);
		ButtonOk.setText(l.s("Ok"));
		ButtonOk.addActionListener(new CUiObjectEinstellungenDialog_ButtonOk_actionAdapter(this));
		// Closing the window disposes it the same way as Cancel, with nothing written back.
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		this.setResizable(true);
		this.setTitle(l.s("Settings for Ui Object"));
		PanelList.setBorder(border2);
		ButtonAbbruch.setText(l.s("Cancel"));
		ButtonAbbruch.addActionListener(new CUiObjectEinstellungenDialog_ButtonAbbruch_actionAdapter(this));
		this.getContentPane().add(ScrollPaneMain,  BorderLayout.CENTER);
		this.getContentPane().add(PanelButtonbar,  BorderLayout.SOUTH);
		PanelButtonbar.add(ButtonAbbruch, null);
		PanelButtonbar.add(ButtonOk, null);
		// Adding the list panel to the viewport makes it the scrolled view, so long lists get
		// scroll bars instead of growing the dialog.
		ScrollPaneMain.getViewport().add(PanelList, null);
		this.setSize(400, 250);

		// Type dispatch uses an else-if chain, so the first matching test wins. A component that
		// is an instance of several tested types gets only the first branch's entries, and moving
		// a branch changes which entries appear.
		if(CUiObjectLine.class.isInstance(edit_component)) {
			settings.add(new CUiObjectEinstellungenEntryColor(edit_component, false));
			settings.add(new CUiObjectEinstellungenEntryColor(edit_component, true));
			settings.add(new CUiObjectEinstellungenEntryCombo(edit_component, CUiObjectEinstellungenEntryCombo.LINE_MODE));
			settings.add(new CUiObjectEinstellungenEntryCombo(edit_component, CUiObjectEinstellungenEntryCombo.OPAQUE_MODE));
		}
		else
		if(CUiObjectKurve.class.isInstance(edit_component) || CUiObjectXY.class.isInstance(edit_component)) {
			// no general settings for these objects
		}
		else
		if(CUiObjectBar.class.isInstance(edit_component)) {
			settings.add(new CUiObjectEinstellungenEntryColor(edit_component, false));
			settings.add(new CUiObjectEinstellungenEntryColor(edit_component, true));
			settings.add(new CUiObjectEinstellungenEntryText(this, edit_component, CUiObjectEinstellungenEntryText.TOOLTIP));
			settings.add(new CUiObjectEinstellungenEntryCombo(edit_component, CUiObjectEinstellungenEntryCombo.SLIDER_ORIENTATION));
		}
		else
		if(CUiObjectGraph.class.isInstance(edit_component)) {
			settings.add(new CUiObjectEinstellungenEntryColor(edit_component, false));
			settings.add(new CUiObjectEinstellungenEntryColor(edit_component, true));
		}
		else
		if(CUiObjectWinkel.class.isInstance(edit_component)) {
			settings.add(new CUiObjectEinstellungenEntryColor(edit_component, false));
			settings.add(new CUiObjectEinstellungenEntryColor(edit_component, true));
		}
		else
		if(CUiObjectTransient.class.isInstance(edit_component)) {
			// no general settings for this object
		}
		else
		if(CUiObjectLabel.class.isInstance(edit_component)) {
			settings.add(new CUiObjectEinstellungenEntryColor(edit_component, false));
			settings.add(new CUiObjectEinstellungenEntryColor(edit_component, true));
			if(IUiObjectEinstellungenText.class.isInstance(edit_component))
				settings.add(new CUiObjectEinstellungenEntryText(this, edit_component, CUiObjectEinstellungenEntryText.TEXT));
			settings.add(new CUiObjectEinstellungenEntryCombo(edit_component, CUiObjectEinstellungenEntryCombo.BORDER_MODE));
			// The font entry casts the component to IUiObjectEinstellungenFont in its constructor,
			// so here it is added only when that interface is present.
			if(IUiObjectEinstellungenFont.class.isInstance(edit_component))
				settings.add(new CUiObjectEinstellungenEntryFont(edit_component));
			settings.add(new CUiObjectEinstellungenEntryCombo(edit_component, CUiObjectEinstellungenEntryCombo.OPAQUE_MODE));
			settings.add(new CUiObjectEinstellungenEntryCombo(edit_component, CUiObjectEinstellungenEntryCombo.ALIGNMENT));
			settings.add(new CUiObjectEinstellungenEntryText(this, edit_component, CUiObjectEinstellungenEntryText.TOOLTIP));
		}
		else
		if(JPanel.class.isInstance(edit_component)) {
			settings.add(new CUiObjectEinstellungenEntryColor(edit_component, false));
			settings.add(new CUiObjectEinstellungenEntryCombo(edit_component, CUiObjectEinstellungenEntryCombo.BORDER_MODE));
			settings.add(new CUiObjectEinstellungenEntryCombo(edit_component, CUiObjectEinstellungenEntryCombo.OPAQUE_MODE));
		}
		else
		if(JSlider.class.isInstance(edit_component)) {
			settings.add(new CUiObjectEinstellungenEntryColor(edit_component, false));
			settings.add(new CUiObjectEinstellungenEntryCombo(edit_component, CUiObjectEinstellungenEntryCombo.SLIDER_ORIENTATION));
			settings.add(new CUiObjectEinstellungenEntryCombo(edit_component, CUiObjectEinstellungenEntryCombo.OPAQUE_MODE));
			settings.add(new CUiObjectEinstellungenEntryText(this, edit_component, CUiObjectEinstellungenEntryText.TOOLTIP));
		}
		else
		if(JButton.class.isInstance(edit_component)) {
			settings.add(new CUiObjectEinstellungenEntryColor(edit_component, false));
			settings.add(new CUiObjectEinstellungenEntryText(this, edit_component, CUiObjectEinstellungenEntryText.TEXT));
			settings.add(new CUiObjectEinstellungenEntryFont(edit_component));
			settings.add(new CUiObjectEinstellungenEntryCombo(edit_component, CUiObjectEinstellungenEntryCombo.OPAQUE_MODE));
			settings.add(new CUiObjectEinstellungenEntryText(this, edit_component, CUiObjectEinstellungenEntryText.TOOLTIP));
		}
		else
		if(JCheckBox.class.isInstance(edit_component)) {
			settings.add(new CUiObjectEinstellungenEntryColor(edit_component, false));
			settings.add(new CUiObjectEinstellungenEntryText(this, edit_component, CUiObjectEinstellungenEntryText.TEXT));
			settings.add(new CUiObjectEinstellungenEntryFont(edit_component));
			settings.add(new CUiObjectEinstellungenEntryCombo(edit_component, CUiObjectEinstellungenEntryCombo.OPAQUE_MODE));
			settings.add(new CUiObjectEinstellungenEntryText(this, edit_component, CUiObjectEinstellungenEntryText.TOOLTIP));
		}
		else
		if(JComboBox.class.isInstance(edit_component)) {
			settings.add(new CUiObjectEinstellungenEntryColor(edit_component, false));
			settings.add(new CUiObjectEinstellungenEntryFont(edit_component));
			settings.add(new CUiObjectEinstellungenEntryText(this, edit_component, CUiObjectEinstellungenEntryText.TOOLTIP));
		}
		else
		if(CUiObjectField.class.isInstance(edit_component)) {
			settings.add(new CUiObjectEinstellungenEntryColor(edit_component, false));
			if(IUiObjectEinstellungenFont.class.isInstance(edit_component))
				settings.add(new CUiObjectEinstellungenEntryFont(edit_component));
			settings.add(new CUiObjectEinstellungenEntryText(this, edit_component, CUiObjectEinstellungenEntryText.TOOLTIP));
		}
		else
		if(JTextField.class.isInstance(edit_component)) {
			settings.add(new CUiObjectEinstellungenEntryColor(edit_component, false));
			if(IUiObjectEinstellungenFont.class.isInstance(edit_component))
				settings.add(new CUiObjectEinstellungenEntryFont(edit_component));
			settings.add(new CUiObjectEinstellungenEntryCombo(edit_component, CUiObjectEinstellungenEntryCombo.OPAQUE_MODE));
			settings.add(new CUiObjectEinstellungenEntryCombo(edit_component, CUiObjectEinstellungenEntryCombo.BORDER_MODE));
		}
		else
		if(CUiObjectMultilineField.class.isInstance(edit_component)) {
			settings.add(new CUiObjectEinstellungenEntryColor(edit_component, false));
			settings.add(new CUiObjectEinstellungenEntryColor(edit_component, true));
			settings.add(new CUiObjectEinstellungenEntryText(this, edit_component, CUiObjectEinstellungenEntryText.TEXT));
			if(IUiObjectEinstellungenFont.class.isInstance(edit_component))
				settings.add(new CUiObjectEinstellungenEntryFont(edit_component));
			settings.add(new CUiObjectEinstellungenEntryCombo(edit_component, CUiObjectEinstellungenEntryCombo.OPAQUE_MODE));
			settings.add(new CUiObjectEinstellungenEntryCombo(edit_component, CUiObjectEinstellungenEntryCombo.BORDER_MODE));
		}
		// These three checks run after the chain for every component, including those matched by
		// an empty branch or by no branch. They add to whatever entries the chain produced.
		if(IUiObjectEinstellungenImage.class.isInstance(edit_component))
			settings.add(new CUiObjectEinstellungenEntryImage(edit_component));
		if(IUiObjectEinstellungenValue.class.isInstance(edit_component)) {
			IUiObjectEinstellungenValue v = (IUiObjectEinstellungenValue)edit_component;
			// Adds one value entry per index: a count of 3 adds entries for indexes 0, 1 and 2,
			// and a count of 0 adds none.
			for(int i=0;i<v.getUiValueCount();++i)
				settings.add(new CUiObjectEinstellungenEntryValue(edit_component, i));
		}
		if(IUiObjectEinstellungenItems.class.isInstance(edit_component)) {
			IUiObjectEinstellungenItems v = (IUiObjectEinstellungenItems)edit_component;
			// Adds one items entry per list, each given this dialog so that it can own the items
			// dialog it opens.
			for(int i=0;i<v.getUiItemsCount();++i)
				settings.add(new CUiObjectEinstellungenEntryItems(this, edit_component, i));
		}
		// Entries are added to the grid only here, after the list is complete, so the on-screen
		// order equals list order, which is also the order in which Ok applies them.
		for(int i=0;i<settings.size();++i) {
			CUiObjectEinstellungenEntry x = (CUiObjectEinstellungenEntry) settings.get(i);
			PanelList.add(x);
		}
	}

	/**
	 * Writes every entry back in list order before disposing. An exception thrown by one entry
	 * stops the loop, leaving later entries unapplied and the dialog still open.
	 */
	void ButtonOk_actionPerformed(ActionEvent e) {
		for(int i=0;i<settings.size();++i) {
			CUiObjectEinstellungenEntry x = (CUiObjectEinstellungenEntry) settings.get(i);
			x.setPropertyToComponent(edit_component);
		}
		this.dispose();
		return;
	}

	/**
	 * Disposes without calling setPropertyToComponent on any entry, so this dialog writes none of
	 * the edited values back.
	 */
	void ButtonAbbruch_actionPerformed(ActionEvent e) {
		this.dispose();
		return;
	}
}

/**
 * Forwards Ok button events to the dialog's package-private handler.
 */
class CUiObjectEinstellungenDialog_ButtonOk_actionAdapter implements ActionListener {
	CUiObjectEinstellungenDialog adaptee;

	CUiObjectEinstellungenDialog_ButtonOk_actionAdapter(CUiObjectEinstellungenDialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.ButtonOk_actionPerformed(e);
	}
}

/**
 * Forwards Cancel button events to the dialog's package-private handler.
 */
class CUiObjectEinstellungenDialog_ButtonAbbruch_actionAdapter implements ActionListener {
	CUiObjectEinstellungenDialog adaptee;

	CUiObjectEinstellungenDialog_ButtonAbbruch_actionAdapter(CUiObjectEinstellungenDialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.ButtonAbbruch_actionPerformed(e);
	}
}
