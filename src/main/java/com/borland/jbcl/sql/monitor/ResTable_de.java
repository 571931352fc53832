/*
 * Supplies German labels for the JDBC monitor dialog by installing its string array into the
 * strings field inherited from Res.Table.
 */
package com.borland.jbcl.sql.monitor;

public class ResTable_de extends Res.Table {
  private static final String theseStrings[] = new String[] {
    /* 0 */  "Protokollierung aktivieren",
    /* 1 */  "",
    /* 2 */  "In Datei speichern",
    /* 3 */  "",
    /* 4 */  "Protokoll löschen",
    /* 5 */  "",
    /* 6 */  "Ausgabe in Datei speichern",
    /* 7 */  "Dialog JDBC-Monitor",
  };

  public ResTable_de() {
    strings = theseStrings;
  }

  public static String getId() { return "package com.borland.jbcl.sql.monitor; de res"; }

  /**
   * Returns a fixed constant rather than computing it from the current entries.
   */
  public static long getCRC32() { return 2466225959L; }

  public static final String signature = "";

}
