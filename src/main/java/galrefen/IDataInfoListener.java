package galrefen;

/**
 * Listener of every parameter change, after clamping (the link subsystems and the data log).
 */
public interface IDataInfoListener {
    /**
     * Called with the parameter that changed and the adjustment that changed it.
     */
    void newValue(CParameter parameter, CAdjustment adjustment);
}
