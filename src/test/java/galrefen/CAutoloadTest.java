package galrefen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;

/** A .vbr given at start is loaded without questions; a 4.0 file switches to config_40.xml. */
class CAutoloadTest {

    @Test
    void version40FileGivenAtStartLoadsWithConfig40() {
        CMainClass.home_path = new File("home").getAbsolutePath();
        CMainClass.PortSimulationMode = true;
        CMainClass.autoload_path = "src/test/resources/v40.vbr";
        new CSerialSubsystem();
        CMainFrame frame = new CMainFrame();
        assertEquals("config_40.xml", CMainClass.config_path);
        assertEquals("4.0", frame.sConfigVersion);
        assertEquals(25, CParameter.getParameterFromId(1).value);
        assertEquals(5, CParameter.getParameterFromId(48).value);
        assertTrue(frame.getTitle().contains("v40.vbr"));
        frame.dispose();
    }
}
