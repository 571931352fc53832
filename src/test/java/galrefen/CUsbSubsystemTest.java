/*
 * Runs CUsbSubsystem and the jalrinex.CMainClass demo against CDevice over socat pseudo-terminal
 * pairs. The first test checks the state reports, a checksummed register write with its
 * acknowledgement, and that malformed answers pass StringRecive without an exception. The second
 * test starts the demo as its own process and waits for the device to receive the demo's
 * keep-alive.
 */
package galrefen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import standin.CDevice;

/**
 * The USB link through the stand-in library (surefire points USBNATIVE_TTY at the pseudo-terminal
 * made here) against the device stand-in.
 */
class CUsbSubsystemTest {

    @Test
    void connectsAndAWriteIsAcknowledged() throws Exception {
        Path tty = Path.of(System.getenv("USBNATIVE_TTY"));
        // Removes a link left by an earlier run, so the wait below passes only after socat has
        // made a new one.
        Files.deleteIfExists(tty);
        Path dev = Files.createTempDirectory("usb").resolve("device");
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + dev, "pty,raw,echo=0,link=" + tty).start();
        CSerialSubsystemTest.waitFor(() -> Files.exists(dev) && Files.exists(tty));
        ByteArrayOutputStream trace = new ByteArrayOutputStream();
        CDevice device = new CDevice(new FileInputStream(dev.toFile()), new FileOutputStream(dev.toFile()),
                new PrintStream(trace, true), new File("stubs/device/registers.txt"));
        device.start();
        try {
            CParameter.setAllXML(CXMLHelper.loadXML(new File("home/config.xml")).getFirstChildNamed("PARAMETER"));
            // CopyOnWriteArrayList lets the waits read the list while the listener appends to it.
            List<String> events = new CopyOnWriteArrayList<>();
            CUsbSubsystem usb = new CUsbSubsystem();
            usb.addStateListener(new ISerialStateListener() {
                public void stateChanged(int state) { events.add("state " + state); }
                public void stateActive(int state) { events.add("active " + state); }
            });
            CSerialSubsystemTest.waitFor(() -> events.contains("state 2"));

            CParameter.adjustParameter(new CAdjustment(0, 1, 42));
            // The trace holds the received write with checksum 95 = (83+49+58+52+50+59) & 0xFF
            // over "S1:42;", and its answer B1:1 with checksum 25.
            CSerialSubsystemTest.waitFor(() -> trace.toString().contains("S1:42;95") && trace.toString().contains("B1:1;25"));
            CSerialSubsystemTest.waitFor(() -> events.lastIndexOf("active 1") > events.indexOf("active 0") && events.contains("active 0"));

            // an answer without a colon or a number is taken, not thrown; a 999 command of another
            // value does not hold up the writes after it
            assertDoesNotThrow(() -> usb.StringRecive("B"));
            assertDoesNotThrow(() -> usb.StringRecive("B1:x"));
            // CDevice stores 999 = 0 and acknowledges it without sending all values; the write of
            // 43 after it must still reach the device.
            CParameter.adjustParameter(new CAdjustment(0, 999, 0));
            CParameter.adjustParameter(new CAdjustment(0, 1, 43));
            CSerialSubsystemTest.waitFor(() -> trace.toString().contains("S1:43;"));
        } finally {
            device.stop();
            socat.destroy();
        }
    }

    /** The USB demo jalrinex.CMainClass on its own pseudo-terminal, as run.sh starts it. */
    @Test
    void usbDemoPrintsTheDevicesFramesAndSendsItsKeepAlive() throws Exception {
        Path dir = Files.createTempDirectory("usbdemo");
        Process pair = CSerialSubsystemTest.ptyPair(dir);
        ByteArrayOutputStream trace = new ByteArrayOutputStream();
        CDevice device = CSerialSubsystemTest.startDevice(dir, trace);
        ProcessBuilder demo = CSerialSubsystemTest.program(dir.toFile(), "jalrinex.CMainClass");
        demo.environment().put("USBNATIVE_TTY", dir.resolve("b").toString());
        Process p = demo.start();
        try {
            // CDevice traces each received line as "<- " plus the line, so this waits for the
            // demo's first keep-alive C.
            CSerialSubsystemTest.waitFor(() -> trace.toString().contains("<- C"));
            assertTrue(CSerialSubsystemTest.prints(p, "I"));
        } finally {
            p.destroy();
            device.stop();
            pair.destroy();
        }
    }
}
