package galrefen;

/**
 * Interface implementing setting of Object Transperancy setting
 * 
 */
public interface IUiObjectEinstellungenOpaque {
    /**
     * Sets whether the object paints its background.
     */
    void setOpaque(boolean onOff);

    boolean getOpaque();
}
