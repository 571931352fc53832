package ralvabex;

/**
 * Listener of the lines a ReadThread receives.
 */
public interface ReadListener {
    /**
     * Called with one received line, CR and LF removed.
     */
    void StringRecive(String line);
}
