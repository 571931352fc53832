/*
 * Runs CBluetoothSubsystem against a CDevice reached over an emulated SPP connection, served from
 * a second BlueCove stack in the same JVM. The device thread publishes its address, and the test
 * writes it to bt.adr before the subsystem is created. The subsystem must reach state 2 and pass a
 * parameter adjustment to the device, whose trace shows the write and the reply. Closing the
 * device side then has to make the subsystem drop its first connection and open a new one, which
 * the server's second acceptAndOpen takes.
 */
package galrefen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import org.junit.jupiter.api.Test;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.BluetoothConnectionAccess;
import com.intel.bluetooth.EmulatorTestsHelper;

import standin.CDevice;

/**
 * The Bluetooth link on the BlueCove emulator (in this JVM, one stack for the program, one for the
 * device) against the device stand-in behind an SPP service on channel 1.
 */
class CBluetoothSubsystemTest {

    @Test
    void connectsByAddressAndAWriteIsAcknowledged() throws Exception {
        // The in-process emulator server runs before any stack exists; getLocalDevice then creates
        // the program's stack on this thread.
        EmulatorTestsHelper.startInProcessServer();
        EmulatorTestsHelper.useThreadLocalEmulator();
        LocalDevice.getLocalDevice();
        // the program's stack, also for the subsystem's own threads
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
        ByteArrayOutputStream trace = new ByteArrayOutputStream();
        String[] address = new String[1];
        List<java.io.Closeable> remote = new CopyOnWriteArrayList<>();
        // The device side runs on its own emulator stack and thread; address[0] is its only signal
        // back to the test thread.
        EmulatorTestsHelper.runNewEmulatorStack(() -> {
            try {
                StreamConnectionNotifier server = (StreamConnectionNotifier) Connector.open(
                        "btspp://localhost:0000110100001000800000805F9B34FB;name=SPP");
                address[0] = LocalDevice.getLocalDevice().getBluetoothAddress();
                StreamConnection conn = server.acceptAndOpen();
                InputStream in = conn.openInputStream();
                OutputStream out = conn.openOutputStream();
                CDevice device = new CDevice(in, out, new PrintStream(trace, true), new File("stubs/device/registers.txt"));
                device.alive = true;
                device.start();
                // Closing these stops the device, its streams and the connection; remote is a
                // CopyOnWriteArrayList because the device thread adds to it while the test thread
                // reads it.
                remote.addAll(List.<java.io.Closeable>of(device::stop, in, out, conn::close));
                // This second accept blocks until the program connects again, so remote reaches
                // five entries only after a reconnect.
                remote.add(server.acceptAndOpen()::close); // the program's next connection
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // bt.adr is written only once the device thread has set its address.
        CSerialSubsystemTest.waitFor(() -> address[0] != null);
        Path adr = Path.of("bt.adr");
        Files.writeString(adr, address[0] + "\n");
        try {
            // The parameters from home/config.xml are loaded first, so parameter 1 exists when it
            // is adjusted below.
            CParameter.setAllXML(CXMLHelper.loadXML(new File("home/config.xml")).getFirstChildNamed("PARAMETER"));
            List<String> events = new CopyOnWriteArrayList<>();
            CBluetoothSubsystem link = new CBluetoothSubsystem();
            link.addStateListener(new ISerialStateListener() {
                public void stateChanged(int state) { events.add("state " + state); }
                public void stateActive(int state) { events.add("active " + state); }
            });
            // Both the listener's event and life_status must show state 2 before the write is
            // sent.
            CSerialSubsystemTest.waitFor(() -> events.contains("state 2") && link.life_status == 2);

            CParameter.adjustParameter(new CAdjustment(0, 1, 42));
            // The trace must contain both the write of 42 to parameter 1 and a reply line for
            // parameter 1.
            CSerialSubsystemTest.waitFor(() -> trace.toString().contains("S1:42;95") && trace.toString().contains("B1:1;25"));
            // Needs an active 0 event and, after it, a later active 1 event.
            CSerialSubsystemTest.waitFor(() -> events.lastIndexOf("active 1") > events.indexOf("active 0") && events.contains("active 0"));

            // an answer without a colon or a number is taken, not thrown
            assertDoesNotThrow(() -> link.StringRecive("B"));
            assertDoesNotThrow(() -> link.StringRecive("B1:x"));

            // the device closes the link: the program closes its end and connects again
            BluetoothConnectionAccess first = (BluetoothConnectionAccess) link.conn;
            for (java.io.Closeable c : remote)
                c.close();
            // Five closeables means the server accepted the program's second connection;
            // first.isClosed() shows the old one was closed by the program.
            CSerialSubsystemTest.waitFor(() -> remote.size() == 5 && first.isClosed());
            link.connection_aktiv = false;
        } finally {
            // bt.adr is removed from the working folder even when a wait or an assertion fails.
            Files.deleteIfExists(adr);
        }
    }
}
