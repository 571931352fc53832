/*
 * Tests the serial link with a CDevice on end a of a socat pty pair and a CSerialSubsystem on end
 * b. The link's state listener records "state n" and "active n" events into a
 * CopyOnWriteArrayList, since the link's threads add to it while tests read it. Tests share this
 * one link and its device, and first wait for state 2. Some also build their own pty pair to test
 * ralvabex.Port, a side program and CLogSubsystem directly. ptyPair, startDevice, program, prints
 * and waitFor are also used by other test classes.
 */
package galrefen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ralvabex.Port;
import standin.CDevice;

/** The serial link against the device stand-in on a pseudo-terminal pair. */
class CSerialSubsystemTest {

    static Path dir;
    static Process socat;
    static CDevice device;
    static final ByteArrayOutputStream trace = new ByteArrayOutputStream();
    static final List<String> events = new CopyOnWriteArrayList<>();
    static CSerialSubsystem link;

    /** Starts socat with two linked pseudo-terminals DIR/a and DIR/b. */
    static Process ptyPair(Path dir) throws Exception {
        // raw and echo=0 pass bytes unchanged and echo nothing back; each pty gets a symlink in
        // dir, and the method returns once both exist.
        Process p = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + dir.resolve("a"),
                "pty,raw,echo=0,link=" + dir.resolve("b")).start();
        waitFor(() -> Files.exists(dir.resolve("a")) && Files.exists(dir.resolve("b")));
        return p;
    }

    /** Starts the device stand-in on the end DIR/a of a pair, its trace into trace. */
    static CDevice startDevice(Path dir, ByteArrayOutputStream trace) throws Exception {
        String dev = dir.resolve("a").toString();
        CDevice device = new CDevice(new FileInputStream(dev), new FileOutputStream(dev), new PrintStream(trace, true),
                new File("stubs/device/registers.txt"));
        device.start();
        return device;
    }

    /** A side program's main in a new JVM on this classpath, in the folder dir. */
    static ProcessBuilder program(File dir, String main) {
        // The child gets this JVM's classpath and library path, and stderr is merged into stdout
        // so prints sees both.
        return new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-cp", System.getProperty("java.class.path"), main).directory(dir).redirectErrorStream(true);
    }

    /** Reads the program's output for up to 10 s until a line starts with prefix, then ends it. */
    static boolean prints(Process program, String prefix) throws Exception {
        BufferedReader out = new BufferedReader(new InputStreamReader(program.getInputStream()));
        long end = System.currentTimeMillis() + 10000;
        try {
            for (String s; System.currentTimeMillis() < end && (s = out.readLine()) != null; )
                if (s.startsWith(prefix))
                    return true;
            return false;
        } finally {
            // The program is ended whether or not the line was found.
            program.destroy();
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 polls 50 ms apart, about 10 s; the final assertion checks the condition once
        // more and fails if it is still false.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    @BeforeAll
    static void connect() throws Exception {
        dir = Files.createTempDirectory("serial");
        socat = ptyPair(dir);
        device = startDevice(dir, trace);
        CParameter.setAllXML(CXMLHelper.loadXML(new File("home/config.xml")).getFirstChildNamed("PARAMETER"));
        CMainClass.overridePort = dir.resolve("b").toString();
        link = new CSerialSubsystem();
        link.addStateListener(new ISerialStateListener() {
            public void stateChanged(int state) { events.add("state " + state); }
            public void stateActive(int state) { events.add("active " + state); }
        });
    }

    @AfterAll
    static void close() {
        link.stopPort();
        device.stop();
        socat.destroy();
    }

    static int value(int id) {
        // Reads the value from the parameter's XML, so a parameter without a Value attribute
        // throws NumberFormatException.
        return Integer.parseInt(CParameter.getParameterFromId(id).getXML().getAttribute("Value", ""));
    }

    @Test
    void syncFillsParametersAndAWriteIsAcknowledged() throws Exception {
        waitFor(() -> events.contains("state 2"));
        // Setting parameter 999 to 1 starts a sync, after which parameters 2 and 1 hold the
        // device's -5 and 10.
        CParameter.adjustParameter(new CAdjustment(0, 999, 1));
        waitFor(() -> value(2) == -5 && value(1) == 10);

        events.clear();
        CParameter.adjustParameter(new CAdjustment(0, 1, 42));
        // The digits after ";" are the sum of the frame's character codes masked to one byte:
        // S1:42; sums to 351, and 351 & 0xFF is 95.
        waitFor(() -> trace.toString().contains("S1:42;95"));
        // The link must report active 0 and then active 1 for this write.
        waitFor(() -> events.indexOf("active 1") > events.indexOf("active 0") && events.contains("active 0"));
    }

    @Test
    void aSyncCommandOfAnotherValueDoesNotHoldUpWrites() throws Exception {
        waitFor(() -> events.contains("state 2"));
        // Parameter 999 set to 0 must not keep the write to parameter 5 from going out.
        CParameter.adjustParameter(new CAdjustment(0, 999, 0));
        CParameter.adjustParameter(new CAdjustment(0, 5, 43));
        waitFor(() -> trace.toString().contains("S5:43;"));
    }

    /** File > Select Port to a second device: the state leaves 2 and comes back, which queues the sync. */
    @Test
    void switchingPortsReportsANewConnection() throws Exception {
        waitFor(() -> events.contains("state 2"));
        Path other = Files.createTempDirectory("second");
        Process pair = ptyPair(other);
        CDevice second = startDevice(other, new ByteArrayOutputStream());
        int from = events.size();
        CMainClass.overridePort = other.resolve("b").toString();
        // Stopping and starting the port on a new path must show state 1 and then state 2 again,
        // counted from events added after from.
        link.stopPort();
        link.startPort();
        try {
            waitFor(() -> events.lastIndexOf("state 1") >= from
                    && events.lastIndexOf("state 2") > events.lastIndexOf("state 1"));
        } finally {
            // Points the link back at the first device so later tests use it.
            CMainClass.overridePort = dir.resolve("b").toString();
            link.stopPort();
            link.startPort();
            second.stop();
            pair.destroy();
        }
    }

    @Test
    void receivedLineWithBadChecksumIsDropped() {
        // A checksum of 0 is wrong, so the value is not taken; I2:17; sums to 344, and 344 & 0xFF
        // is 88, which is accepted.
        link.StringRecive("I2:17;0");
        assertNotEquals(17, value(2));
        link.StringRecive("I2:17;" + (("I2:17;".chars().sum()) & 0xFF));
        assertEquals(17, value(2));
    }

    /** The serial test program ralvabex.CTestApp on its port COM3: (a link), as run.sh starts it. */
    @Test
    void testAppPrintsTheDevicesLines() throws Exception {
        Path other = Files.createTempDirectory("testapp");
        Process pair = ptyPair(other);
        CDevice second = startDevice(other, new ByteArrayOutputStream());
        // The program opens "COM3:", which resolves against its working folder to this link to end
        // b.
        Files.createSymbolicLink(other.resolve("COM3:"), other.resolve("b"));
        try {
            assertTrue(prints(program(other.toFile(), "ralvabex.CTestApp").start(), "String gelesen:I"));
        } finally {
            second.stop();
            pair.destroy();
        }
    }

    @Test
    void writeWithTheTraceSwitchedOnIsSent() throws Exception {
        Path other = Files.createTempDirectory("trace");
        Process pair = ptyPair(other);
        Port port = new Port(other.resolve("b").toString());
        // With trace on, the port logs to a file named after the port, punctuation replaced by
        // underscores, plus log.txt; the finally block deletes it.
        File log = new File(port.getName().replaceAll("\\p{Punct}", "_") + "log.txt");
        try {
            assertTrue(port.Open());
            port.setTrace_enabled(true);
            // Write returns the number of bytes sent, here 2 for "C\n".
            assertEquals(2, port.Write("C\n"));
        } finally {
            port.Close();
            log.delete();
            pair.destroy();
        }
    }

    /** The data log (argument log) stopped while it writes out its entries, then started again. */
    @Test
    void dataLogStoppedWhileWritingLogsAgainWhenRestarted() throws Exception {
        CLogSubsystem log = new CLogSubsystem();
        log.stopLog();
        // Clears the log folder created by the constructor before the explicit logs below.
        for (File f : new File("logs").listFiles())
            f.delete();
        new File("logs").delete();
        Path first = Files.createTempFile("log", ".txt"), second = Files.createTempFile("log", ".txt");
        try {
            log.startLog(first.toString());
            // 300000 entries keep the writer busy, so stopLog hits it while entries are still
            // being written out.
            for (int i = 0; i < 300000; i++)
                log.addBuffer(new CAdjustment(0, 1, i));
            waitFor(() -> first.toFile().length() > 0);
            log.stopLog();
            Thread.sleep(200);
            log.startLog(second.toString());
            // One entry after the restart must reach the second file.
            log.addBuffer(new CAdjustment(0, 777, 1));
            waitFor(() -> second.toFile().length() > 0);
        } finally {
            log.stopLog();
            Files.delete(first);
            Files.delete(second);
        }
    }

    @Test
    void readThreadSplitsLinesAtCrAndLf() throws Exception {
        Path other = Files.createTempDirectory("lines");
        Process pair = ptyPair(other);
        Port port = new Port(other.resolve("b").toString());
        assertTrue(port.Open());
        List<String> lines = new CopyOnWriteArrayList<>();
        port.StartReadThread(lines::add);
        try (FileOutputStream out = new FileOutputStream(other.resolve("a").toFile())) {
            // Tests line splitting: CR LF, lone LF, a blank line, a lone CR, a NUL inside "I3:7",
            // and "I4:" split across two writes 200 ms apart. Exactly four lines must come out,
            // with empty lines and the NUL dropped and the split line joined.
            out.write(("I1:5\r\nI2:6\n\n\rI3:\0" + "7\rI4:").getBytes());
            out.flush();
            Thread.sleep(200);
            out.write("8\n".getBytes());
        }
        waitFor(() -> lines.size() >= 4);
        assertEquals(List.of("I1:5", "I2:6", "I3:7", "I4:8"), lines);
        port.Close();
        // The read thread is stopped after the port is closed.
        port.getRead_thread().stopRead();
        pair.destroy();
    }
}
