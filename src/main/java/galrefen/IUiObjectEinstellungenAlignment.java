package galrefen;

/**
 * Interface tha implements setting of Object Alignmnet.
 */
public interface IUiObjectEinstellungenAlignment {
    /**
     * Sets the alignment code of the object.
     */
    void setAlignment(int i);

    int getAlignment();
}
