/*
 * Drives the main frame's parameter file actions, load groups, preset selector and data log over a
 * real serial link. A CDevice sits on end a of a socat pty pair, and the frame's CSerialSubsystem
 * on end b. An action that opens modal dialogs runs on its own thread via run(). answer() waits
 * for the dialog part to show, acts on it on the event thread, and the test then joins the action
 * thread. What reached the device is read from its trace, where frames written to it start with
 * "<- ", searched from an offset taken before the action so older traffic doesn't count. The
 * frame, parameter values and device registers are shared by all tests.
 */
package galrefen;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.CDevice;

/**
 * Parameter files, load groups, presets and the data log: the main frame on the serial link to the
 * device stand-in (pty pair). Dialogs are answered from the test while the action waits in them.
 */
class CParameterFileTest {

    static Path dir;
    static Process socat;
    static CDevice device;
    static final ByteArrayOutputStream trace = new ByteArrayOutputStream();
    static CMainFrame frame;

    @BeforeAll
    static void start() throws Exception {
        dir = Files.createTempDirectory("vbr");
        socat = CSerialSubsystemTest.ptyPair(dir);
        String dev = dir.resolve("a").toString();
        // The device reads and writes the same pty end, takes its initial registers from
        // registers.txt, and traces into the shared byte stream.
        device = new CDevice(new FileInputStream(dev), new FileOutputStream(dev), new PrintStream(trace, true),
                new File("stubs/device/registers.txt"));
        device.start();
        CMainClass.home_path = new File("home").getAbsolutePath();
        // overridePort points the frame's link at the other end of the pair.
        CMainClass.overridePort = dir.resolve("b").toString();
        new CSerialSubsystem();
        frame = new CMainFrame();
        frame.setVisible(true);
        // Waits until parameter 2 holds -5, the value the first sync brings from the device, so
        // every test starts with filled parameters.
        waitFor(() -> value(2) == -5);
    }

    @AfterAll
    static void stop() {
        frame.dispose();
        device.stop();
        socat.destroy();
    }

    static int value(int id) {
        return CParameter.getParameterFromId(id).value;
    }

    static List<Integer> values(int... ids) {
        List<Integer> v = new ArrayList<>();
        for (int id : ids)
            v.add(value(id));
        return v;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        CSerialSubsystemTest.waitFor(condition);
    }

    /**
     * Only the part of the trace from offset from onwards is searched.
     */
    static boolean sent(String frame, int from) {
        return trace.toString().indexOf("<- " + frame, from) >= 0;
    }

    /**
     * Depth-first search that returns the first component of the type, or null when there is none.
     */
    static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c))
            return type.cast(c);
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents()) {
                T t = find(k, type);
                if (t != null)
                    return t;
            }
        return null;
    }

    /**
     * Windows that are not showing are skipped, so hidden dialogs left from earlier steps don't
     * match.
     */
    static <T> T showing(Class<T> type) {
        for (Window w : Window.getWindows()) {
            T t = w.isShowing() ? find(w, type) : null;
            if (t != null)
                return t;
        }
        return null;
    }

    /** Waits for a showing dialog part of this type and answers it on the event thread. */
    static <T> void answer(Class<T> type, Consumer<T> answer) throws Exception {
        waitFor(() -> showing(type) != null);
        T t = showing(type);
        // Swing parts are touched on the event thread; invokeAndWait makes the answer finish
        // before this method returns.
        SwingUtilities.invokeAndWait(() -> answer.accept(t));
    }

    /**
     * The action runs on a new thread because it blocks in modal dialogs until answer() replies.
     */
    static Thread run(Runnable action) {
        Thread t = new Thread(action);
        t.start();
        return t;
    }

    @Test
    void saveThenLoadGivesTheSameValuesAndSendsThem() throws Exception {
        File f = dir.resolve("bank.vbr").toFile();
        // The chooser is given "bank" without an extension; the file read back is bank.vbr, so
        // saving adds .vbr.
        Thread t = run(() -> frame.MenuItemParSpeich_actionPerformed(null));
        answer(JFileChooser.class, c -> { c.setSelectedFile(dir.resolve("bank").toFile()); c.approveSelection(); });
        t.join();
        String saved = Files.readString(f.toPath());
        int n = 0;
        for (Object o : CParameter.allParameter) {
            CParameter p = (CParameter) o;
            // Only readOnSave parameters are written, each as one element with Register and Value
            // attributes, so their count must equal the file's child count.
            if (p.readOnSave) {
                n++;
                assertTrue(saved.contains("Register=\"" + p.id + "\" Value=\"" + p.value + "\""), saved);
            }
        }
        assertEquals(n, CXMLHelper.loadXML(f).getChildrenCount());
        List<Integer> before = values(1, 200);
        // Parameters 1 and 200 are raised by one after saving, so the later load has to put the
        // saved values back.
        CParameter.adjustParameter(new CAdjustment(0, 1, before.get(0) + 1));
        CParameter.adjustParameter(new CAdjustment(0, 200, before.get(1) + 1));

        t = run(() -> frame.MenuItemParSpeich_actionPerformed(null));
        answer(JFileChooser.class, c -> { c.setSelectedFile(f); c.approveSelection(); });
        // Saving over the existing file asks first; answering No must leave the file byte for byte
        // as it was.
        answer(JOptionPane.class, p -> p.setValue(JOptionPane.NO_OPTION));
        t.join();
        assertEquals(saved, Files.readString(f.toPath()));

        int from = trace.size();
        t = run(() -> frame.load_file(f.getPath()));
        // Ok with the dialog's default groups applies the whole file.
        answer(CLoadTypeDialog.class, d -> d.ButtonOk_actionPerformed(null));
        t.join();
        assertEquals(before, values(1, 200));
        // Each loaded value is sent as "S<id>:<value>;", for example "S1:10;" when the saved value
        // was 10.
        waitFor(() -> sent("S1:" + before.get(0) + ";", from) && sent("S200:" + before.get(1) + ";", from));
    }

    @Test
    void wrongVersionIsRefusedAndChangesNothing() throws Exception {
        List<Integer> before = values(1, 2, 3, 4, 5, 200);
        int from = trace.size();
        String[] message = new String[1];
        Thread t = run(() -> frame.load_file("src/test/resources/wrong_version.vbr"));
        answer(JOptionPane.class, p -> { message[0] = "" + p.getMessage(); p.setValue(JOptionPane.OK_OPTION); });
        t.join();
        assertTrue(message[0].contains("Wrong Version"), message[0]);
        assertEquals(before, values(1, 2, 3, 4, 5, 200));
        // The pause gives any send time to reach the trace before its absence is checked.
        Thread.sleep(300);
        assertFalse(sent("S", from));
    }

    @Test
    void version40FileIsConvertedInto50() throws Exception {
        // Parameter 48 and config version 5.0 let the 4.0 file be converted; the finally block
        // sets the version to 5.3 and removes 48 so later tests see neither.
        CParameter.allParameter.add(new CParameter("Standstill", 48));
        frame.sConfigVersion = "5.0";
        try {
            String[] message = new String[1];
            Thread t = run(() -> frame.load_file("src/test/resources/v40.vbr"));
            answer(JOptionPane.class, p -> { message[0] = "" + p.getMessage(); p.setValue(JOptionPane.OK_OPTION); });
            answer(CLoadTypeDialog.class, d -> d.ButtonOk_actionPerformed(null));
            t.join();
            assertTrue(message[0].contains("Version 4.0"), message[0]);
            // After conversion parameter 1 holds 25 and parameter 48 holds 15, and 48 is sent to
            // the device.
            assertEquals(List.of(25, 15), values(1, 48));
            waitFor(() -> sent("S48:15;", 0));
        } finally {
            frame.sConfigVersion = "5.3";
            CParameter.allParameter.remove(CParameter.getParameterFromId(48));
        }
    }

    @Test
    void onlyTheTickedGroupsAreApplied() throws Exception {
        List<Integer> control = values(1, 2, 5);
        Thread t = run(() -> frame.load_file("src/test/resources/v53.vbr"));
        answer(CLoadTypeDialog.class, d -> {
            // Column 2 holds the group name and column 0 its tick; unticking every Control row
            // leaves that group unapplied.
            JTable table = find(d, JTable.class);
            for (int row = 0; row < table.getRowCount(); row++)
                if ("Control".equals(table.getValueAt(row, 2)))
                    table.setValueAt(false, row, 0);
            d.ButtonOk_actionPerformed(null);
        });
        t.join();
        try {
            // Parameters 1, 2 and 5 keep their values, while 3, 4 and 200 take the file's values.
            assertEquals(control, values(1, 2, 5));
            assertEquals(List.of(1, 1, 12), values(3, 4, 200));
            waitFor(() -> sent("S200:12;", 0));
        } finally {
            // Ticks live in the static CParameterType.allTypes, so every type is ticked again for
            // later tests.
            for (Object type : CParameterType.allTypes)
                ((CParameterType) type).setToLoad(true);
        }
    }

    @Test
    void register997Is10101OpensThePresetsAndSelectAppliesOne() throws Exception {
        // Writing straight into end a bypasses the device, and the frame reads this line as
        // register 997 reporting 10101, which opens the preset selector.
        try (FileOutputStream out = new FileOutputStream(dir.resolve("a").toFile())) {
            out.write("I997:10101\r\n".getBytes());
        }
        answer(CModelSelector.class, s -> {
            // Choosing the first row and Select applies that preset; its values land in parameters
            // 1 to 5 and are sent, the last as "S5:60;".
            find(s, JTable.class).setRowSelectionInterval(0, 0);
            s.ButtonSelect_actionPerformed(null);
        });
        assertEquals(List.of(30, 5, 2, 1, 60), values(1, 2, 3, 4, 5));
        waitFor(() -> sent("S5:60;", 0));
    }

    @Test
    void dataLogHoldsTheValuesReceived() throws Exception {
        CLogSubsystem log = new CLogSubsystem();
        // The newest file in logs is taken as the one this log opened; if logs is missing or empty
        // this line throws and the test fails.
        File file = Arrays.stream(new File("logs").listFiles()).max(Comparator.comparingLong(File::lastModified)).get();
        try {
            waitFor(() -> {
                try {
                    String text = Files.readString(file.toPath());
                    // Log entries have the form "I<id>,<value>,", one per value received.
                    return text.contains("I109,83,") && text.contains("I510,18,");
                } catch (Exception e) {
                    return false;
                }
            });
        } finally {
            // The folder is deleted last; File.delete on a folder succeeds only once it is empty.
            log.stopLog();
            file.delete();
            new File("logs").delete();
        }
    }
}
