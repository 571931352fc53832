/*
 * Wraps a text key that getString translates through a static table filled by LoadLang from
 * lang_<code>.xml, falling back to the key itself when no entry exists. LoadLang first reads the
 * whole file through a CRC32 stream and stores the checksum in CMainClass.lang_csum, then parses
 * it and maps each child's Ref attribute to its content. adaptXML writes the key back to an
 * element as its Text attribute, and createToolTipString turns text containing a ~ into an HTML
 * tooltip.
 */
package galrefen;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import net.n3.nanoxml.IXMLElement;

public class Ci18nString {

    String sText;

    /**
     * Keys are Ref attributes, values the translated content; entries are added and never removed,
     * so loading a second language overwrites matching keys and keeps the rest.
     */
    static Hashtable HlangStrings = new Hashtable(); //Wird von LoadLang gefüllt

    public Ci18nString(IXMLElement XMLTextElement, String defaultString) {

        sText = defaultString;

        // A Text attribute, even an empty one, replaces the default.
        if (XMLTextElement.hasAttribute("Text")) {
            sText = XMLTextElement.getAttribute("Text", "");
            return;
        }
    }

    public Ci18nString(String defaultString) {
        sText = defaultString;
    }

    public Ci18nString() {
        sText = "";
    }

    public String getString() {
        String sLangString = (String) HlangStrings.get(sText);

        if (sLangString == null)
            return sText;
        else
            return sLangString;
    }

    public String toString() {
        return getString();
    }

    public void adaptXML(IXMLElement XMLTextElement) {
        while (XMLTextElement.getFirstChildNamed("I18N") != null) { //Alte I18N-Einträge löschen
            XMLTextElement.removeChild(XMLTextElement.getFirstChildNamed("I18N"));
        }

        // Only the key is stored; translations live in the language file.
        XMLTextElement.setAttribute("Text", sText);

    }

    public Vector getElements() {
        return new Vector();
    }

    public String getDefaultString() {
        return sText;
    }

    public void setDefaultString(String defaultString) {
        sText = defaultString;
    }

    public static String createToolTipString(String s) {
        // Strings under two characters give no tooltip at all.
        if (s.length() < 2)
            return null;

        // A ~ at index 0 counts as missing too, so the text is returned unchanged.
        if (s.indexOf("~") <= 0) //Help Tag nicht vorhanden
            return s;

        String se;
        // Text over 85 characters gets a 300 px wide box so it wraps; the part before ~ becomes a
        // bold heading and the rest follows after two line breaks, e.g. "Speed~Sets the rate"
        // gives heading Speed and body Sets the rate.
        if (s.length() > 85)
            se = "<html><div style=\"width: 300px;background-image: url(file:///"
                    + CMainClass.home_path
                    + "/images/help_bg.png);background-repeat:no-repeat;padding-left: 0px\"><font color=\"#000099\"><b>&nbsp;&nbsp;";
        else
            se = "<html><div style=\"background-image: url(file:///"
                    + CMainClass.home_path
                    + "/images/help_bg.png);background-repeat:no-repeat;padding-left: 0px\"><font color=\"#000099\"><b>&nbsp;&nbsp;";

        se += s.substring(0, s.indexOf("~"));
        se += "</b></font><br><br>";
        se += s.substring(s.indexOf("~") + 1);
        se += "</div></html>";
        // Every backslash becomes a slash, in the file URL built from home_path and in the text
        // alike.
        se = se.replace('\\', '/');

        return se;
    }

    public static void LoadLang(String sLang) {

        try {

            int csum = 0; //Checksumme zu berechnen
            File f = new File("lang_" + sLang.toLowerCase() + ".xml");
            FileInputStream file = new FileInputStream(f);
            CheckedInputStream check = new CheckedInputStream(file,
                    new CRC32());
            BufferedInputStream in = new BufferedInputStream(check);
            // Reading to the end feeds every byte to the CRC32; the value taken below depends on
            // it.
            while (in.read() != -1) {
                // Read file in completely
            }
            csum = (int) check.getChecksum().getValue();

            file.close();

            IXMLElement XMLRoot = CXMLHelper.loadXML(f);

            for (int i = 0; i < XMLRoot.getChildrenCount(); i++) {
                IXMLElement XMLLangEntry = XMLRoot
                        .getChildAtIndex(i);
              
                String sRef = XMLLangEntry.getAttribute("Ref", "");
                String sMyLang = XMLLangEntry.getContent();

                // Entries without content are skipped.
                if (sMyLang != null)
                    HlangStrings.put(sRef, sMyLang);

            }

            System.out.println("Lang Csum=" + csum);
            CMainClass.lang_csum = csum;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same lookup as getString, for a plain key; l.s wraps it.
     */
    public static String getLangString(String s){
    	String res = (String) HlangStrings.get(s);
    	if(res == null){
    		return s;
    	} else
    		return res;
    }

    

}
