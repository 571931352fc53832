/*
 * Feeds CErrorList with register 140 values and checks the decoded entries, and draws CErrorGraph
 * into an image to test single pixels. Two checks run in child JVMs started in a home folder: one
 * reads the list's private read timer before and after dispose. The other runs this class's main,
 * which fills CParameter.allParameter with fixed registers and writes the decoded log as a PDF
 * through CPdfLog. The parent then reads that PDF's text back with PdfTextExtractor and looks for
 * the expected parts in order.
 */
package galrefen;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.jupiter.api.Test;

class CErrorListTest {

    /** Register 140 as the device sends its log: newest first, each code followed by its duration. */
    static final int[] STREAM = {0x00, 0x20, 0xF2, 0x01, 0xF0, 0x02, 0xF1, 0x21, 0xF3, 0x0E, 0xF4};

    /**
     * Builds a list with no parent and passes each stream value as a parameter 140 adjustment, in
     * the order the device sends them.
     */
    static CErrorList received() {
        CErrorList list = new CErrorList(null);
        for (int v : STREAM)
            list.newValue(new CAdjustment(0, 140, v));
        return list;
    }

    @Test
    void newestFirstStreamGivesTimeOrderWithDurationsAndResets() {
        // In the expected string, time_absolute is the running sum of the delays (5, 9, 11, 12,
        // 15, 25). time adds each delay to the previous entry's time, except after codes 14, 2 and
        // 1, which start again at 0: 33 gets 0+4, 32 gets 0+3, and 0 gets 3+10=13.
        CErrorList list = received();
        StringBuilder s = new StringBuilder();
        for (Object o : list.Errors) {
            CErrorList.CErr e = (CErrorList.CErr) o;
            s.append(e.code + "/" + e.delay + "/" + e.time + "/" + e.time_absolute + " ");
        }
        // code/delay/time/absolute; 0x0E, 1 and 2 restart the time; code 0 counts 10 units
        assertEquals("14/5/0/5 33/4/4/9 2/2/0/11 1/1/0/12 32/3/3/15 0/10/13/25 ", s.toString());
        // dispose stops the list's read timer, as TimerAfterClose checks, so no timer outlives the
        // test.
        list.dispose();
    }

    /** Power on at 0:00, value out of range at 0:01, bad checksum at 0:15 (a Warning, dark yellow). */
    @Test
    void timelineDrawsTheLastEntryOfAllAndOfASelection() throws Exception {
        // Entries built by hand set only code and time_absolute; their delay and time keep their
        // defaults.
        CErrorList list = new CErrorList(null);
        Vector<CErrorList.CErr> data = new Vector<>();
        for (int[] entry : new int[][] {{0x0E, 0}, {0x21, 1}, {0x20, 15}}) {
            CErrorList.CErr e = list.new CErr();
            e.code = entry[0];
            e.time_absolute = entry[1];
            data.add(e);
        }
        CErrorGraph graph = new CErrorGraph();
        graph.setData(data, CXMLHelper.loadXML(new File("home/errors.xml")));
        // The size matches the 320x50 image in pixel(); x=310 lies at the right end, where the
        // last entry is drawn in both views.
        graph.setSize(320, 50);
        graph.setTimeAll();
        assertEquals(Color.yellow.darker().getRGB(), pixel(graph, 310, 37), "all");
        // The range 1 to 15 still ends on the entry at 15, so the same pixel keeps the Warning
        // colour.
        graph.setTime(1, 15);
        assertEquals(Color.yellow.darker().getRGB(), pixel(graph, 310, 37), "rows 0:01 to 0:15");
        list.dispose();
    }

    /** In the home folder (errors.xml): exits 0 if the read timer ticks while open and not once closed. */
    static class TimerAfterClose {
        public static void main(String[] args) throws Exception {
            CErrorList list = new CErrorList(null);
            // timer_count is private, so it is read by reflection; the half-second waits let the
            // timer tick while open and show that it stays still after dispose.
            Field ticks = CErrorList.class.getDeclaredField("timer_count");
            ticks.setAccessible(true);
            Thread.sleep(500);
            int open = ticks.getInt(list);
            list.dispose();
            int closed = ticks.getInt(list);
            Thread.sleep(500);
            // The exit status carries the result to the parent test: 0 only if it ticked while
            // open and not once after dispose.
            System.exit(open > 0 && ticks.getInt(list) == closed ? 0 : 1);
        }
    }

    @Test
    void closedDialogStopsItsReadTimer() throws Exception {
        // A separate JVM with home as its working folder, so that errors.xml is found; inheritIO
        // puts the child's output into the test log.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "galrefen.CErrorListTest$TimerAfterClose")
                .directory(new File("home")).inheritIO().start();
        assertEquals(0, p.waitFor(), "timer ticks after the dialog was closed");
    }

    static int pixel(CErrorGraph graph, int x, int y) {
        BufferedImage image = new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB);
        graph.paint(image.getGraphics());
        return image.getRGB(x, y);
    }

    /** Writes the PDF in the program's home folder (errors.xml and images/ are read from there). */
    public static void main(String[] args) {
        // ids and values are paired by index; each pair becomes a parameter named R plus its id,
        // for the PDF summary to read.
        int[] ids = {109, 499, 510, 511, 512, 513, 514, 515, 516, 517, 518, 519};
        int[] values = {0x53, 4, 0x12, 0x34, 0x56, 0x78, 0x9a, 29, 10, 12, 14, 30};
        for (int i = 0; i < ids.length; i++) {
            CParameter p = new CParameter("R" + ids[i], ids[i]);
            p.value = values[i];
            CParameter.allParameter.add(p);
        }
        // If writing throws, the child ends without reaching exit(0) and with a non-zero status,
        // which savedPdf asserts against.
        new CPdfLog(received().Errors, new File(args[0]));
        System.exit(0);
    }

    /** Saves the PDF with the program's home folder home (German) and returns its text. */
    static String savedPdf(File home) throws Exception {
        // createTempFile only reserves a unique name; the file is deleted so that the child
        // creates the PDF itself.
        File pdf = File.createTempFile("eventlog", ".pdf");
        pdf.delete();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.language=de",
                "-cp", System.getProperty("java.class.path"), "galrefen.CErrorListTest", pdf.getAbsolutePath())
                .directory(home).inheritIO().start();
        // A non-zero status means the child failed before it reached exit(0).
        assertEquals(0, p.waitFor());
        PdfReader reader = new PdfReader(pdf.getPath());
        PdfTextExtractor text = new PdfTextExtractor(reader);
        String all = "";
        // Pages are numbered from 1; each page's text is followed by a newline so that parts do
        // not run together across pages.
        for (int i = 1; i <= reader.getNumberOfPages(); i++)
            all += text.getTextFromPage(i) + "\n";
        reader.close();
        pdf.delete();
        return all;
    }

    /**
     * Each search starts where the previous part was found, so the parts must appear in order; a
     * part may start at the same index as the one before it.
     */
    static void assertInOrder(String all, String... parts) {
        int at = 0;
        for (String s : parts) {
            assertTrue(all.indexOf(s, at) >= 0, s + " not in order in:\n" + all);
            at = all.indexOf(s, at);
        }
    }

    @Test
    void savedPdfHoldsSummaryAndEntriesInTheLocaleLanguage() throws Exception {
        // The summary parts (version, values from the registers set in main) come first, then the
        // entries in the order the stream decodes, with their German texts.
        assertInOrder(savedPdf(new File("home")), CVersion.sVersion, "123456789a", "29.10.2012 14:30", "Firmware 5.3",
                "Patchlevel 4", "0:00 Reset: Einschalten", "0:04 Wert au\u00dferhalb", "0:00 Reset: kritisch",
                "1 -:-- ?", "0:03 Falsche Pr\u00fcfsumme", "0 -:-- ?");
    }

    /** Code 33 is described only in French: its row is unnamed and the rows after it are still written. */
    @Test
    void savedPdfWritesAllEntriesWhenAnEntryHasNoTextInTheLanguage() throws Exception {
        // The temp home holds only an errors.xml describing code 33 in French and a link to the
        // real images folder, so no entry has a German text.
        Path home = Files.createTempDirectory("eventlog");
        Files.createSymbolicLink(home.resolve("images"), new File("home/images").getAbsoluteFile().toPath());
        Files.writeString(home.resolve("errors.xml"),
                "<ERRORS><ERROR Code=\"33\" Type=\"Info\"><TEXT Lang=\"fr\" Short=\"Hors limites\"/></ERROR></ERRORS>");
        // The unnamed row for 33 and every row after it must all appear, in order.
        assertInOrder(savedPdf(home.toFile()), "0:04 -- unnamed --", "---", "2 -:-- ?", "1 -:-- ?", "0 -:-- ?");
    }
}
