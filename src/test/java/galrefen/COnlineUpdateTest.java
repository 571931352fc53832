/*
 * Tests the online update dialog COnlineUpdate in three ways. Ticking Use Proxy opens a
 * COnlineUpdateProxy window, and proxyUse stays set only when that window is confirmed and the box
 * stays ticked. A version request sent through a local ServerSocket acting as HTTP proxy must
 * carry the user and password only as Proxy-Authorization. The main method, run in a child JVM
 * inside a temporary folder, unpacks update.uu there through CUncompressFile. The test then checks
 * that files land both inside a folder entry and beside it.
 */
package galrefen;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

/** The online update dialog (COnlineUpdate): its proxy settings, its requests and the unpacking of an update. */
class COnlineUpdateTest {

    /**
     * Polls all windows until a showing proxy dialog appears; the one-element array lets the
     * lambda hand the window back, and waitFor fails after about 10 s.
     */
    static COnlineUpdateProxy proxyDialog() throws Exception {
        COnlineUpdateProxy[] found = new COnlineUpdateProxy[1];
        CSerialSubsystemTest.waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof COnlineUpdateProxy && w.isShowing())
                    found[0] = (COnlineUpdateProxy) w;
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    void useProxyHoldsOnlyWhileTickedAndConfirmed() throws Exception {
        COnlineUpdate dialog = new COnlineUpdate(new JFrame());
        // Shown through invokeLater so the test thread goes on even if setVisible blocks.
        SwingUtilities.invokeLater(() -> dialog.setVisible(true));
        CSerialSubsystemTest.waitFor(dialog::isShowing);
        JCheckBox box = (JCheckBox) CSoftwareSelectorTest.find(dialog.getContentPane(), JCheckBox.class, "Use Proxy");

        SwingUtilities.invokeLater(box::doClick);
        COnlineUpdateProxy proxy = proxyDialog();
        // Sends the same event as the window's close button, so no Ok is given.
        SwingUtilities.invokeLater(() -> proxy.dispatchEvent(new WindowEvent(proxy, WindowEvent.WINDOW_CLOSING)));
        CSerialSubsystemTest.waitFor(() -> !proxy.isShowing());
        // An empty invokeAndWait runs only after every event queued before it, so the handlers
        // fired by closing have run before proxyUse is read.
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(dialog.proxyUse, "proxy dialog closed without Ok");

        SwingUtilities.invokeLater(box::doClick);
        COnlineUpdateProxy proxy2 = proxyDialog();
        // With null text, find returns the first JButton in the proxy dialog, which this test
        // clicks as the confirming button.
        SwingUtilities.invokeLater(() -> ((JButton) CSoftwareSelectorTest.find(proxy2.getContentPane(), JButton.class, null)).doClick());
        CSerialSubsystemTest.waitFor(() -> dialog.proxyUse);

        // invokeAndWait, so the untick has been handled before the assertion.
        SwingUtilities.invokeAndWait(box::doClick);
        assertFalse(dialog.proxyUse, "box unticked");
        dialog.reallyClose();
    }

    @Test
    void proxyCredentialsGoOnlyToTheProxy() throws Exception {
        // Loads the parameter list so the ids below exist.
        CParameter.setAllXML(CXMLHelper.loadXML(new File("home/config.xml")).getFirstChildNamed("PARAMETER"));
        // Worked example: register 109 holds 0x53, which the request shows as 83; register 499
        // shows as 4; the bytes of 510 to 514 appear as the hex digits 123456789A, giving
        // "get_version;83;4;123456789A".
        int[] ids = {510, 511, 512, 513, 514, 109, 499};
        int[] values = {0x12, 0x34, 0x56, 0x78, 0x9a, 0x53, 4};
        for (int i = 0; i < ids.length; i++)
            CParameter.getParameterFromId(ids[i]).value = values[i];
        // Port 0 lets the system pick a free port, which the dialog is then given as proxyPort.
        ServerSocket proxy = new ServerSocket(0);
        StringBuffer request = new StringBuffer();
        // Reads request header lines up to the blank line, then sends a minimal HTTP/1.0 reply.
        // Errors are swallowed, so a missed connection shows up as an empty request in the
        // assertions. StringBuffer is used because this thread writes it while the test thread
        // reads it.
        Thread answer = new Thread(() -> {
            try (Socket s = proxy.accept()) {
                BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
                for (String l = r.readLine(); l != null && !l.isEmpty(); l = r.readLine())
                    request.append(l + "\n");
                s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\nresult:none;\n".getBytes());
            } catch (Exception e) { }
        });
        answer.start();

        COnlineUpdate dialog = new COnlineUpdate(new JFrame());
        dialog.proxyUse = true;
        dialog.proxyUseAuth = true;
        dialog.proxyHost = "127.0.0.1";
        dialog.proxyPort = "" + proxy.getLocalPort();
        dialog.proxyUsername = "user";
        dialog.proxyPassword = "secret";
        // The timer closes option panes the update thread may show, so the thread can finish; it
        // is stopped once the thread has ended or 10 s have passed.
        Timer panes = CUiObjectsTest.closeOptionPanes();
        new COnlineUpdateThread(dialog).join(10000);
        panes.stop();
        answer.join(2000);
        proxy.close();
        // The JVM-wide proxy properties are removed so later HTTP connections in this JVM don't go
        // to the closed socket.
        System.getProperties().remove("http.proxyHost");
        System.getProperties().remove("http.proxyPort");
        dialog.reallyClose();

        // Basic credentials are "user:secret" in Base64 after the word Basic.
        String auth = "Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes());
        assertTrue(request.toString().contains("get_version;83;4;123456789A"), request.toString());
        assertTrue(request.toString().contains("Proxy-Authorization: " + auth), request.toString());
        // The leading newline keeps this from matching the tail of the Proxy-Authorization header.
        assertFalse(request.toString().contains("\nAuthorization:"), request.toString());
    }

    /** Unpacks update.uu in the working folder (args: none). */
    public static void main(String[] args) {
        // Started by unpacksFilesNextToAFolderEntry as a child process; System.exit ends the JVM
        // even if Swing threads are still alive.
        new CUncompressFile(new COnlineUpdate(null));
        System.exit(0);
    }

    @Test
    void unpacksFilesNextToAFolderEntry() throws Exception {
        // The zip has a folder entry "conf/" before the file inside it, plus a top-level file;
        // each file's content is its own name, and the folder entry gets no data.
        Path dir = Files.createTempDirectory("uncompress");
        File zip = dir.resolve("made.zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[] {"conf/", "conf/a.txt", "b.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/"))
                    out.write(name.getBytes());
                out.closeEntry();
            }
        }
        // update.uu is the zip in MIME Base64, placed in the folder where the child runs.
        Files.write(dir.resolve("update.uu"), Base64.getMimeEncoder().encode(Files.readAllBytes(zip.toPath())));
        // The child runs with this classpath and the temp folder as its working directory, so main
        // finds update.uu there; inheritIO shows its output in the test log.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "galrefen.COnlineUpdateTest")
                .directory(dir.toFile()).inheritIO().start();
        assertEquals(0, p.waitFor());
        assertEquals("conf/a.txt", Files.readString(dir.resolve("conf/a.txt")));
        assertEquals("b.txt", Files.readString(dir.resolve("b.txt")));
    }
}
