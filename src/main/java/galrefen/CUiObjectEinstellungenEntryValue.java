/*
 * Edits one integer value of a component, picked by id through IUiObjectEinstellungenValue: its
 * title and current value are read in, and the parsed field is written back under the same id.
 */
package galrefen;

import java.awt.Component;

import javax.swing.JTextField;

public class CUiObjectEinstellungenEntryValue extends CUiObjectEinstellungenEntry
{
  JTextField Textfeld;
  int id;
  String sTitel;


  public CUiObjectEinstellungenEntryValue(Component c,int id)
  {
    this.id=id;
    sTitel=((IUiObjectEinstellungenValue)c).getUiValueName(id);

    try
    {
        super.jbInit();
    }
    catch (Exception e)
    {
    }

    // Textfeld is assigned only in getActiveComponent, so it must exist by this point.
    this.Textfeld.setText(((IUiObjectEinstellungenValue)c).getUiValue(id)+"");
  }

  public void setPropertyToComponent(Component c)
  {
      // Text that is not a plain integer, such as "12.5" or "", makes parseInt throw, and nothing
      // is written.
      int val=Integer.parseInt(this.Textfeld.getText());
      ((IUiObjectEinstellungenValue)c).setUiValue(this.id,val);
  }

  public String getPropertyTitle()
  {
  return sTitel;
  }

  public Component getActiveComponent()
  {
    Textfeld=new JTextField("");

    return Textfeld;
  }


  public Component getSelectorComponent()
  {
    return null;
  }



}
