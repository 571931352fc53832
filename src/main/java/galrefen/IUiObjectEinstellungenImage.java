package galrefen;

/**
 * Interface implementing setting of the Object image (path relative to home).
 */
public interface IUiObjectEinstellungenImage {
    String getUiImage();

    /**
     * Takes a path relative to the home directory, like getUiImage returns.
     */
    void setUiImage(String path);
}
