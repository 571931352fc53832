/*
 * Lets a settings entry edit either the text or the tooltip of a component, as picked by mode. The
 * constructor takes the component's Ci18nString through the matching interface and shows its
 * default string. setPropertyToComponent writes the field back into that same object and passes it
 * to the component. The selector button opens CUiObjectLanguageDialog on it.
 */
package galrefen;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

public class CUiObjectEinstellungenEntryText extends CUiObjectEinstellungenEntry
{
  JTextField Textfeld;
  JDialog parent;
  Ci18nString i18nString;

  public static final int TEXT=1;
  public static final int TOOLTIP=2;

  public CUiObjectEinstellungenEntryText(JDialog parent,Component c,int mode)
  {
    super(c,mode);
    this.mode=mode;
    this.parent=parent;

    switch (mode)
    {
      case TEXT:
        i18nString=((IUiObjectEinstellungenText)c).geti18nString();
        // Textfeld is assigned only in getActiveComponent, so that must have run before this point
        // or setText fails.
        this.Textfeld.setText(i18nString.getDefaultString());
      break;

      case TOOLTIP:
        i18nString=((IUiObjectEinstellungenTooltip)c).geti18nTooltip();
        this.Textfeld.setText(i18nString.getDefaultString());
      break;      
    }

  }

  public void setPropertyToComponent(Component c){

      switch (mode)
      {
        case TEXT:
          // For text, line breaks become '|', so "a\nb" is stored as "a|b"; tooltips keep the text
          // as typed.
          i18nString.setDefaultString(Textfeld.getText().replace('\n','|'));
          ((IUiObjectEinstellungenText)c).seti18nString(i18nString);
        break;

        case TOOLTIP:
          i18nString.setDefaultString(Textfeld.getText());
          ((IUiObjectEinstellungenTooltip)c).seti18nTooltip(i18nString);
        break;
      }
  }

  public String getPropertyTitle()
  {
      switch (mode)
      {
        case TEXT: return  "Text";

        case TOOLTIP: return  "Tooltip";
      }

  // Reached only for a mode other than TEXT or TOOLTIP.
  return "---";
  }

  public Component getActiveComponent()
  {
      Textfeld=new JTextField("");
      return Textfeld;
  }


  public Component getSelectorComponent()
  {
    JButton SelectButton=new JButton();
    SelectButton.setText("");
    SelectButton.setIcon(new ImageIcon(CMainClass.class.getResource("i18n.gif")));
    SelectButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        SelectButton_actionPerformed(e);
      }
    });

    return SelectButton;

  }

  public void SelectButton_actionPerformed(ActionEvent e)
  {
    // The dialog receives the same Ci18nString instance that setPropertyToComponent later updates
    // and hands back.
    CUiObjectLanguageDialog dlg=new CUiObjectLanguageDialog(parent,i18nString);
    dlg.show();
  }


}
