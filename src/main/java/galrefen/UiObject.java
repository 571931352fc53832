package galrefen;

import net.n3.nanoxml.IXMLElement;

/**
 * Interface every object in the user interface implements.
 */
public interface UiObject {

    /**
     * Returns true if this ui object is currently selected.
     * 
     * @return true if selected.
     */
    public boolean isSelected();

    /**
     * Sets the selected status of this object.
     * 
     * @param select
     *            selected status
     */
    public void setSelected(boolean select);

    /**
     * Sets the edit mode status. If in edit mode object is not usable.
     * 
     * @param onOff
     *            status
     */
    public void setEditMode(boolean onOff);

    /**
     * returns XMLElement containing Object EInstellungen.
     * 
     * @return XML Tag with saved information about this Object.
     */
    public IXMLElement getXML();

    /**
     * set XMLElement containing Object Einstellungen.
     */
    public void setXML(IXMLElement xml);

    /**
     * Called when a new Value for this object is recived. Has to be displayed
     * on screen.
     */
    public void newValue(float f);

    /**
     * Called when this UiObject will be deleted. Has to remove all adjustment
     * Listniners from parameters.
     */
    public void willDeleteObject();

    /**
     * Object has to call ParameterEditor.
     */
    void callParameterEditor();

    /**
     * Object has to call the UI editor.
     */
    void callUiEditor();
	
    
}
