package galrefen;

/**
 * Interface implementing setting of the Object border: 0 none, 1 line, 2 bevel.
 */
public interface IUiObjectEinstellungenBorderMode {
    int getBorderMode();

    /**
     * mode takes the values 0, 1 or 2 listed above.
     */
    void setBorderMode(int mode);
}
