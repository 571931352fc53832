/*
 * Stand-in for the Borland JBCL resource class (the library is not served): only the nested Table
 * base that ResTable_de extends, holding the strings it assigns.
 */
package com.borland.jbcl.model;

public class Res {

    public static class Table {

        protected String[] strings;
    }
}
