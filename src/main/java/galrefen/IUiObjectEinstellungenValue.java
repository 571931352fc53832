package galrefen;

/**
 * Interface implementing setting of numeric Object values (minimum, maximum, ...).
 */
public interface IUiObjectEinstellungenValue {
    int getUiValueCount();

    /**
     * id selects one of the getUiValueCount values; this gives its label.
     */
    String getUiValueName(int id);

    int getUiValue(int id);

    void setUiValue(int id, int value);
}
