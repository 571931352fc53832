package galrefen;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Vector;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.IXMLReader;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLElement;
import net.n3.nanoxml.XMLParserFactory;
import net.n3.nanoxml.XMLWriter;

/**
 * Helper class for loading and saveing XML Files.
 * 
 * 
 */
public class CXMLHelper {

    /**
     * Saves XML Data to File. In readable XML Format.
     * 
     * @param file
     *            the File to write.
     * @param XMLTag
     *            the Xml Tag to write
     * @throws IOException
     */
    static public void saveXML(File file, IXMLElement XMLTag) throws IOException {
        // Writes pretty-printed XML with no XML declaration line, unlike saveXMLcrypt.
        PrintWriter storeWriter = new PrintWriter(new FileWriter(file));
        XMLWriter writer = new XMLWriter(storeWriter);
        writer.write(XMLTag, true);
        storeWriter.close();
    }

    /**
     * reads XML data from file.
     * @param file The file to read.
     * @return the tag of the Root Element in file.
     * @throws Exception
     */
    static public IXMLElement loadXML(File file) throws Exception {
        IXMLParser parser = XMLParserFactory.createDefaultXMLParser();
        FileReader fr = new FileReader(file);
        IXMLReader reader = new StdXMLReader(fr);

        parser.setReader(reader);

        IXMLElement XMLData;
        try {
            XMLData = (IXMLElement) parser.parse();
        } finally {
            fr.close();
        }
        return XMLData;
    }

    /**
     * Deep copy: attributes, content and children are copied recursively; the copy has no parent.
     */
    static public IXMLElement duplicateXML(IXMLElement xmlElement) {
        IXMLElement new_xmlElement = new XMLElement(xmlElement.getName());

        //Copy Attribute
        Enumeration attributes = xmlElement.enumerateAttributeNames();

        while (attributes.hasMoreElements()) {
            String key = new String((String) attributes.nextElement());
            String value = new String(xmlElement.getAttribute(key, ""));
            new_xmlElement.setAttribute(key, value);
        }

        //Copy Content
        if (xmlElement.getContent() != null) {
            String content = new String(xmlElement.getContent());
            new_xmlElement.setContent(content);
        }

        Vector children = xmlElement.getChildren();
        for (int i = 0; i < children.size(); i++) {
            IXMLElement child = (IXMLElement) children.elementAt(i);
            IXMLElement dup_child = duplicateXML(child);
            new_xmlElement.addChild(dup_child);
        }

        return new_xmlElement;
    }

    static public IXMLElement findRoot(IXMLElement ele) {
        IXMLElement root = ele;
        // Walks up the parents until it reaches the topmost element; an element without a parent
        // is returned as is.
        while (root.getParent() != null) {
            root = root.getParent();
        }
        return root;
    }

    /**
     * Saves XML Data to Encrypted File.
     * 
     * @param file
     *            the File to write.
     * @param XMLTag
     *            the Xml Tag to write
     * @throws Exception 
     */
    static public void saveXMLcrypt(File file, IXMLElement XMLTag)
            throws Exception {
        StringWriter sw = new StringWriter(10000);
        PrintWriter storeWriter = new PrintWriter(sw);
        // The declaration is part of the encrypted text, so loadXMLcrypt parses it after
        // decrypting.
        storeWriter
                .println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
        XMLWriter writer = new XMLWriter(storeWriter);
        writer.write(XMLTag, true);
        storeWriter.close();

        // Encrypts the whole XML text in memory before it is written; on failure the file is never
        // created.
        String res = CMainClass.sc.encrypt(sw.getBuffer().toString());

        FileWriter fw = new FileWriter(file);
        fw.write(res);
        fw.close();
    }

    /**
     * reads Encrypted XML data from file.
     * @param file The file to read.
     * @return the tag of the Root Element in file.
     * @throws Exception
     */
    static public IXMLElement loadXMLcrypt(File file) throws Exception {
        char[] buffer = new char[1000];
        StringBuffer sb = new StringBuffer();

        FileReader fr = new FileReader(file);
        int erg, count = 0;
        // Reads the whole file as text; count equals the length of sb, so the substring is the
        // full content.
        while ((erg = fr.read(buffer)) > 0) {
            sb.append(buffer, 0, erg);
            count += erg;
        }
        fr.close();
        String s = sb.substring(0, count);
        String s1 = CMainClass.sc.decrypt(s);

        IXMLParser parser = XMLParserFactory.createDefaultXMLParser();

        StringReader sr = new StringReader(s1);
        IXMLReader reader = new StdXMLReader(sr);

        parser.setReader(reader);

        IXMLElement XMLData = (IXMLElement) parser.parse();

        fr.close();
        return XMLData;
    }

}
