package galrefen;

/**
 * Listener of a parameter: told of every adjustment of its value.
 */
public interface ValueChangeListener {
    /**
     * Called with the adjustment that changed the parameter's value.
     */
    void newValue(CAdjustment adjustment);
}
