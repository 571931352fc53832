package galrefen;

/**
 * Failure of a step of the online update.
 */
public class COnlineUpdateException extends Exception {
    /**
     * run() shows the message in the update log.
     */
    public COnlineUpdateException(String message) {
        super(message);
    }
}
