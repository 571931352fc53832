/*
 * Starts the main frame in port simulation mode with autoload_path pointing at a 4.0 .vbr file. It
 * records every parameter change sent while the frame is built, then checks the configuration
 * switch, the loaded values and the window title.
 */
package galrefen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A .vbr given at start is loaded without questions, then the device's values are asked for again;
 * a 4.0 file switches to config_40.xml.
 */
class CAutoloadTest {

    @Test
    void version40FileGivenAtStartLoadsWithConfig40() {
        CMainClass.home_path = new File("home").getAbsolutePath();
        CMainClass.PortSimulationMode = true;
        CMainClass.autoload_path = "src/test/resources/v40.vbr";
        new CSerialSubsystem();
        List<String> sent = new ArrayList<>();
        // Each change is recorded as parameter=value; the listener is removed right after the
        // constructor, so sent holds only the start-up traffic.
        IDataInfoListener link = (p, a) -> sent.add(a.getParameter() + "=" + a.getValue());
        CParameter.addAllChangeListener(link);
        CMainFrame frame = new CMainFrame();
        CParameter.removeAllChangeListener(link);
        // If nothing was sent, sent.get(-1) throws instead of failing the assertion.
        assertEquals("999=1", sent.get(sent.size() - 1), "a sync after the file's values, " + sent);
        assertEquals("config_40.xml", CMainClass.config_path);
        assertEquals("4.0", frame.sConfigVersion);
        assertEquals(25, CParameter.getParameterFromId(1).value);
        assertEquals(5, CParameter.getParameterFromId(48).value);
        assertTrue(frame.getTitle().contains("v40.vbr"));
        frame.dispose();
    }
}
