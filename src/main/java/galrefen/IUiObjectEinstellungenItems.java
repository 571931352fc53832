package galrefen;

import java.util.Vector;

/**
 * Interface implementing setting of Object item lists.
 */
public interface IUiObjectEinstellungenItems {
    int getUiItemsCount();

    /**
     * id selects one of the getUiItemsCount item lists; this gives its label.
     */
    String getUiItemsName(int id);

    Vector getUiItems(int id);

    void setUiItems(int id, Vector items);
}
