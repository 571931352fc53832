package galrefen;

import java.awt.Font;

/**
 * Interface implementing setting of Object Font.
 */
public interface IUiObjectEinstellungenFont {
    /**
     * Sets the font used to draw the object.
     */
    void setUiFont(Font font);

    Font getUiFont();
}
