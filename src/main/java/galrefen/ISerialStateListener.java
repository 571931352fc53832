package galrefen;

/**
 * Listener of the link's state.
 */
public interface ISerialStateListener {
    /**
     * Connection state: 1 no connection, 2 connected, 3 port opened, 4 port closed.
     */
    void stateChanged(int state);

    /**
     * Transfer state: 0 sending, 1 ready, 2 timeout, 3 checksum error.
     */
    void stateActive(int state);
}
