package galrefen;

/**
 * Interface implementing setting of the translated Object text.
 */
public interface IUiObjectEinstellungenText {
    Ci18nString geti18nString();

    /**
     * Takes the whole Ci18nString object, not only its default text.
     */
    void seti18nString(Ci18nString text);
}
