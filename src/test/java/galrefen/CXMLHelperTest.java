/*
 * Checks that CXMLHelper.loadXMLcrypt throws for a file that CStringKrypter encrypted with DES
 * under a different key.
 */
package galrefen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CXMLHelperTest {

    @TempDir
    Path dir;

    @Test
    void encryptedFileWithOtherKeyIsRefused() throws Exception {
        File f = dir.resolve("c.sec").toFile();
        Files.writeString(f.toPath(), new CStringKrypter("DES", "another key").encrypt("<ROOT/>"));
        assertThrows(Exception.class, () -> CXMLHelper.loadXMLcrypt(f));
    }
}
