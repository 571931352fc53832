/*
 * Supplies German strings for the util package, including ColorWheel error messages, by installing
 * its array into the inherited strings field.
 */
package com.borland.jbcl.util;

public class ResTable_de extends Res.Table {
  private static final String theseStrings[] = new String[] {
    /* 0 */  "Aktuelles Look & Feel",
    /* 1 */  "Stammkomponente",
    /* 2 */  "Steigerungen von ColorWheel müssen zwischen 1 und 255 liegen",
    /* 3 */  "Ungültiger Zyklus für ColorWheel: ",
  };

  public ResTable_de() {
    strings = theseStrings;
  }

  /**
   * Returns a fixed identifier naming the package and the de locale.
   */
  public static String getId() { return "package com.borland.jbcl.util; de res"; }

  public static long getCRC32() { return 1201579124L; }

  public static final String signature = "";

}
