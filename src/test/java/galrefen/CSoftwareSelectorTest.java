/*
 * Drives the online-update dialog end to end: a CUpdateServer thread serves the firmware list,
 * CDevice answers on one end of a pseudo-terminal pair, and CSerialSubsystem opens the other end
 * through CMainClass.overridePort. The test reads the table that CSoftwareSelector fills, selects
 * a row, presses Load! and then checks the device trace for the S0 header it received and the
 * version it now reports.
 */
package galrefen;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import standin.CDevice;
import standin.CUpdateServer;

/** File > Online Update: the selector asks the update server stand-in and uploads the chosen firmware. */
class CSoftwareSelectorTest {

    /**
     * Depth-first search of the component tree that returns the first component of the given type.
     * A non-null text also requires a matching button label, so in that case type must be a button
     * class or the cast fails. Returns null when nothing matches.
     */
    static Component find(Container c, Class<?> type, String text) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText())))
                return k;
            Component f = k instanceof Container ? find((Container) k, type, text) : null;
            if (f != null)
                return f;
        }
        return null;
    }

    @Test
    void listsTheFirmwareForTheSerialAndLoadsTheChosenOne() throws Exception {
        // the host name the selector connects to resolves through the stand-in's hosts file
        System.setProperty("jdk.net.hosts.file", "stubs/update/hosts");
        // Runs as a daemon thread so the server cannot keep the JVM running after the test; any
        // exception from it is dropped.
        Thread server = new Thread(() -> {
            try { CUpdateServer.main(new String[] {"--dir", "stubs/update"}); } catch (Exception e) { }
        });
        server.setDaemon(true);
        server.start();

        Path dir = Files.createTempDirectory("online");
        Process socat = CSerialSubsystemTest.ptyPair(dir);
        String dev = dir.resolve("a").toString();
        ByteArrayOutputStream trace = new ByteArrayOutputStream();
        CDevice device = new CDevice(new FileInputStream(dev), new FileOutputStream(dev), new PrintStream(trace, true),
                new File("stubs/device/registers.txt"));
        device.start();
        CParameter.setAllXML(CXMLHelper.loadXML(new File("home/config.xml")).getFirstChildNamed("PARAMETER"));
        // The serial subsystem opens end b while CDevice reads and writes end a.
        CMainClass.overridePort = dir.resolve("b").toString();
        CSerialSubsystem link = new CSerialSubsystem();
        Thread.sleep(300);

        CSoftwareSelector selector = new CSoftwareSelector(new JFrame());
        JTable table = (JTable) find(selector.getContentPane(), JTable.class, null);
        CSerialSubsystemTest.waitFor(() -> table.getRowCount() == 3);
        assertEquals("5.3.4", table.getValueAt(0, 1));
        assertEquals("Sample firmware 5.4.0", table.getValueAt(1, 3));
        // the installed version (109/499 = 5.3.4, type 498 = 33) is marked
        assertTrue(table.getValueAt(0, 2).toString().endsWith("check_red.png"));
        assertTrue(table.getValueAt(1, 2).toString().endsWith("check_none.png"));

        table.setRowSelectionInterval(1, 1);
        ((AbstractButton) find(selector.getContentPane(), AbstractButton.class, "Load!")).doClick();
        // CDevice prints this after the upload: 5.4.0 gives register 109 = 5*16+4 = 84 = 0x54 and
        // patch 0.
        CSerialSubsystemTest.waitFor(() -> trace.toString().contains("version 0x54 patch 0"));
        assertTrue(trace.toString().contains("S0 header: sample firmware 5.4.0"));
        selector.dispose();
        link.stopPort();
        device.stop();
        socat.destroy();
    }
}
