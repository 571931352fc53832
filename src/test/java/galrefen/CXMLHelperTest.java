package galrefen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CXMLHelperTest {

    @TempDir
    Path dir;

    private IXMLElement sample() {
        IXMLElement root = new XMLElement("ROOT");
        root.setAttribute("Version", "5.3");
        IXMLElement par = new XMLElement("PAR");
        par.setAttribute("Name", "Gr\u00fcn & <rot>");
        par.setAttribute("Id", "12");
        root.addChild(par);
        return root;
    }

    @Test
    void plainSaveLoadKeepsElements() throws Exception {
        File f = dir.resolve("c.xml").toFile();
        CXMLHelper.saveXML(f, sample());
        IXMLElement back = CXMLHelper.loadXML(f);
        assertEquals("5.3", back.getAttribute("Version", ""));
        assertEquals("Gr\u00fcn & <rot>", back.getFirstChildNamed("PAR").getAttribute("Name", ""));
    }

    @Test
    void encryptedFileHidesTheTextAndLoadsBack() throws Exception {
        File f = dir.resolve("c.sec").toFile();
        CXMLHelper.saveXMLcrypt(f, sample());
        String stored = Files.readString(f.toPath());
        assertFalse(stored.contains("PAR"));
        IXMLElement back = CXMLHelper.loadXMLcrypt(f);
        assertEquals(12, back.getFirstChildNamed("PAR").getAttribute("Id", 0));
    }

    @Test
    void encryptedFileWithOtherKeyIsRefused() throws Exception {
        File f = dir.resolve("c.sec").toFile();
        Files.writeString(f.toPath(), new CStringKrypter("DES", "another key").encrypt("<ROOT/>"));
        assertThrows(Exception.class, () -> CXMLHelper.loadXMLcrypt(f));
    }
}
