/*
 * Uploads firmware files through CUpdateHandler over a ralvabex.Port opened on one end of a
 * pseudo-terminal pair, with CDevice running its bootloader on the other end. The outcome is read
 * from the handler's error flag and the device trace. The pair, device and port are opened once
 * for the class, so the trace buffer is shared and grows across the tests.
 */
package galrefen;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ralvabex.Port;
import standin.CDevice;

/** File > Firmware Upload: CUpdateHandler sends a firmware file to the device stand-in's bootloader. */
class CUpdateHandlerTest {

    static Process socat;
    static CDevice device;
    static final ByteArrayOutputStream trace = new ByteArrayOutputStream();
    static Port port;

    @BeforeAll
    static void connect() throws Exception {
        Path dir = Files.createTempDirectory("upload");
        socat = CSerialSubsystemTest.ptyPair(dir);
        String dev = dir.resolve("a").toString();
        device = new CDevice(new FileInputStream(dev), new FileOutputStream(dev), new PrintStream(trace, true),
                new File("stubs/device/registers.txt"));
        device.start();
        port = new Port(dir.resolve("b").toString());
        assertTrue(port.Open());
        // The port gets a read thread whose handler drops every line.
        port.StartReadThread(line -> { });
    }

    @AfterAll
    static void close() {
        port.Close();
        device.stop();
        socat.destroy();
    }

    /** Runs one upload to its end and closes the error message it may leave open. */
    static CUpdateHandler upload(String file) throws Exception {
        CUpdateHandler h = new CUpdateHandler(port, new File(file), new JFrame());
        CSerialSubsystemTest.waitFor(() -> !CUpdateHandler.upload_active);
        // The pause gives a pending error dialog time to appear before every window, including the
        // JFrame, is disposed.
        Thread.sleep(500);
        for (Window w : Window.getWindows())
            w.dispose();
        // The join is bounded to 2 s, so a handler thread that does not end cannot hang the test.
        h.join(2000);
        return h;
    }

    @Test
    void goodFileEndsWithTheNewVersion() throws Exception {
        assertFalse(upload("stubs/update/sample.srec").error);
        // CDevice prints this count when the closing 'g' arrives after the records.
        assertTrue(trace.toString().contains("leave bootloader, 6 records OK, 0 bad"));
        assertTrue(trace.toString().contains("version 0x54 patch 0"));
    }

    @Test
    void recordAnsweredErrorEndsWithTheError() throws Exception {
        assertTrue(upload("src/test/resources/bad_record.trec").error);
        // One record failed the S-record format or checksum check, so the device answered ERROR
        // and did not change its version.
        assertTrue(trace.toString().contains("3 records OK, 1 bad"));
    }

    @Test
    void unreadableFileEndsWithTheError() throws Exception {
        assertTrue(upload("no-such-firmware.trec").error);
    }
}
