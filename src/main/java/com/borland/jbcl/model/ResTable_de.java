/*
 * Supplies German resources for the model package: the constructor installs a fixed string array
 * into the strings field inherited from Res.Table. Lower entries keep SQL keywords, clause
 * fragments and colon-prefixed option tokens untranslated, while later ones are German error
 * messages, several carrying numbered placeholders such as {0}.
 */
package com.borland.jbcl.model;

public class ResTable_de extends Res.Table {
  /**
   * Each entry's index is its array position, noted beside it, so inserting or removing one shifts
   * every later index.
   */
  private static final String theseStrings[] = new String[] {
    /* 0 */  "DELETE FROM ",
    /* 1 */  "INSERT INTO ",
    /* 2 */  ") VALUES (",
    /* 3 */  ":Partial",
    /* 4 */  ":Next",
    /* 5 */  ":Prior",
    /* 6 */  ":CaseInsensitive",
    /* 7 */  ":Closest",
    /* 8 */  ":First",
    /* 9 */  ":Last",
    /* 10 */  ":Fast",
    /* 11 */  " WHERE ",
    /* 12 */  "Unbekannt",
    /* 13 */  "SELECT ",
    /* 14 */  "",
    /* 15 */  "{0} kann nicht zu {1} hinzugefügt werden: es ist bereits {2} untergeordnet",
    /* 16 */  "Zirkuläre Verweise in untergeordneten Elementen von {0} nach {1}",
    /* 17 */  "Baumknoten {0} enthält bereits untergeordnetes Element {1}",
    /* 18 */  "Baumknoten {0} ist bereits untergeordnetes Element von {1}",
    /* 19 */  "Baumknoten {0} enthält bereits gleichgeordnetes Element {1}",
    /* 20 */  "Baumknoten {0} ist kein untergeordnetes Element von {1}",
    /* 21 */  "Baumknoten {0} ist nicht mit übergeordnetem Element {1} verknüpft",
    /* 22 */  "Dieses Modell unterstützt keine variable Größe",
    /* 23 */  "Dieses Modell unterstützt keine variablen Zeilen",
    /* 24 */  "Dieses Modell unterstützt keine variablen Spalten",
    /* 25 */  "Fehler",
    /* 26 */  "Vor dem Aufruf dieser Methode muss ein Modell festgelegt werden.",
  };

  public ResTable_de() {
    // Assigns the shared static array itself, so all instances see the same entries.
    strings = theseStrings;
  }

  public static String getId() { return "package com.borland.jbcl.model; de res"; }

  public static long getCRC32() { return 3521306772L; }

  public static final String signature = "";

}
