package galrefen;

/**
 * Interface implementing setting of Object orientation setting.
 */
public interface IUiObjectEinstellungenOrientation {
    /**
     * Sets the orientation code of the object.
     */
    void setOrientation(int orient);

    int getOrientation();
}
