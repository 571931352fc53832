/*
 * Holds the program's version number and date as one constant string.
 */
package galrefen;

public class CVersion {

    public static final String sVersion = "5.3.4" + " 29.10.2012";

}
