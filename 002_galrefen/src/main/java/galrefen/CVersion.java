package galrefen;

/**
 * Holds the version text shown on the splash screen.
 */
public class CVersion {
	public static final String sVersion = "5.3.2 07.07.2012";
}
