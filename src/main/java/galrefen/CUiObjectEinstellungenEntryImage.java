/*
 * Edits an image path through IUiObjectEinstellungenImage with a text field. The path can be typed
 * in or chosen with a file chooser that opens in the images folder under CMainClass.home_path. Ok
 * writes the field's text back unchanged.
 */
package galrefen;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public class CUiObjectEinstellungenEntryImage extends CUiObjectEinstellungenEntry {
	JTextField FilenameLabel;
	JButton SelectButton;

	public CUiObjectEinstellungenEntryImage(Component c) {
		// The base constructor runs jbInit, so FilenameLabel already exists here. It works only
		// because the field has no initializer that would reset it after the base constructor.
		super(c);
		FilenameLabel.setText(((IUiObjectEinstellungenImage) (c)).getUiImage());
	}

	public void setPropertyToComponent(Component c) {
		((IUiObjectEinstellungenImage) (c)).setUiImage(FilenameLabel.getText());
	}

	public String getPropertyTitle() {
		return l.s("Image");
	}

	public Component getActiveComponent() {
		FilenameLabel = new JTextField("");
		return FilenameLabel;
	}

	public Component getSelectorComponent() {
		SelectButton = new JButton(l.s("Select"));
		SelectButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SelectButton_actionPerformed(e);
				}
			});
		return SelectButton;
	}

	public void SelectButton_actionPerformed(ActionEvent e) {
		JFileChooser chooser = new JFileChooser();
		File im = new File(CMainClass.home_path, "images");
		chooser.setCurrentDirectory(im);
		int returnVal = chooser.showOpenDialog(null);
		// Cancelling the chooser leaves the current text untouched.
		if (returnVal != JFileChooser.APPROVE_OPTION) 
			return;
		String sPath = im.getAbsolutePath();
		String sMyName = chooser.getSelectedFile().getPath(); 
		String result;
		// files inside the images folder are stored with a relative path
		if (sMyName.startsWith(sPath + File.separator))
		{
			// For example, with the images folder /app/images and the selection
			// /app/images/icons/a.png, the substring is /icons/a.png, giving images/icons/a.png.
			// The separator check keeps a sibling such as /app/images2/x.png absolute.
			result = "images" + sMyName.substring(sPath.length());
		}
		else
		{
			result = chooser.getSelectedFile().getPath();
		}
		// Backslashes become '/', so a Windows result such as images\b.png is stored as
		// images/b.png.
		FilenameLabel.setText(result.replace('\\', '/'));
	}

}
