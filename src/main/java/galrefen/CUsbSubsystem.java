package galrefen;

import java.awt.Color;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

import jalrinex.UsbNative;

public class CUsbSubsystem extends Thread implements IDataInfoListener {

    /**
     * Set by the constructor, so getInstance returns the most recently constructed object, or null
     * before any.
     */
    private static CUsbSubsystem myInstance;

    /**
     * Tags every adjustment this object creates, so newValue can skip changes that came from the
     * device and not echo them back.
     */
    private int mySourceId;

    public static final int STATE_IDLE = 0;

    public static final int STATE_OPENED = 1;

    /**
     * Static and read by the loop in run on each pass; while true the device is closed and the
     * loop stays idle.
     */
    public static boolean inhibit = false;

    /**
     * Holds CAdjustment objects waiting to be sent, oldest first; emptied on each idle pass of
     * run.
     */
    private Vector sendQueue = new Vector();

    /**
     * Index of the opened device as found in the scan; passed as the handle to every native call.
     */
    public static int hand = 0;

    /**
     * True when a new parameter may be sent; cleared by work_send_queue on send and set again by a
     * B reply, a timeout or the inhibit branch.
     */
    private boolean param_ack = true;

    /**
     * Counts calls of work_send_queue since the last send without a reply; past 200 the handshake
     * is abandoned.
     */
    int param_ack_timeout = 0;

    private Vector Listeners = new Vector();

    private long letztes_telegramm = System.currentTimeMillis();

    /**
     * Last receive state told to listeners: -1 before the first check, 1 for no data within a
     * second, 2 for data; it keeps listeners from hearing the same state twice in a row.
     */
    int old_state = -1;

    public static CUsbSubsystem getInstance() {
        return myInstance;
    }

    public void stopUsb() {
        inhibit = true;
    }

    public void runUsb() {
        inhibit = false;
    }

    /**
     * Registers for parameter changes and starts the polling thread.
     */
    public CUsbSubsystem() {
        myInstance = this;
        CParameter.addAllChangeListener(this);
        // Takes the next value of the shared counter, giving this object an id distinct from
        // others drawn from the same counter.
        mySourceId = ++CUiObjectParameter.id_count;
        // Starts run on the new thread; the fields above are set first because run reads them.
        start();
    }

    public void run() {
        int state = STATE_IDLE;
        Date t = new Date();

        while (true) {
            // Inhibited: close the device, pause 300 ms and reset the handshake, then go back to
            // scanning once inhibit clears.
            if (inhibit == true) {
                try {
                    if (hand >= 0)
                        UsbNative.SI_Close(hand);
                    hand = 0;
                    Thread.currentThread().sleep(300);
                    // Any send still awaiting a reply is forgotten, so the queue is not blocked
                    // after the link returns.
                    param_ack = true;
                } catch (InterruptedException e) {
                }
                ;
                state = STATE_IDLE;
                continue;
            }

            boolean res;
            switch (state) {
            case STATE_IDLE: // Wait for connection
                try {
                    Thread.currentThread().sleep(300);
                } catch (InterruptedException e) {
                };
                int anz = UsbNative.SI_GetNumDevices();

                // Scans from the highest index down and stops at the first matching device that
                // opens.
                for (int i = anz - 1; i >= 0; i--) {
                    // 4 = product id of the device
                    String id = UsbNative.SI_GetProductString(i, UsbNative.SI_RETURN_PID);

                    if (id.equalsIgnoreCase("0f91")
                            || id.equalsIgnoreCase("85B5")) {

                        System.out.println("Opened ID: " + id);

                        state = STATE_OPENED;
                        res = UsbNative.SI_SetTimeouts(100, 1000);
                        hand = i;
                        res = UsbNative.SI_Open(hand);
                        System.out.println("Open=" + res);
                        // Only a successful open leaves the scan, sets 9600 baud and marks the
                        // port label green.
                        if (res) {
                            res = UsbNative.SI_SetBaudRate(hand, 9600);
                            CMainFrame.LabelPort.setBackground(Color.green);
                            CMainFrame.LabelPort.setOpaque(true);
                            break;
                        }
                    }
                }
                // Runs on every idle pass, so adjustments queued while no device was open are
                // dropped rather than sent later.
                sendQueue.clear();
                break;
            case STATE_OPENED: // Connected
                byte[] buffer = new byte[256];
                // Reads up to 256 bytes; data_read keeps partial lines between calls, so a line
                // may span several reads.
                int erg = UsbNative.SI_Read(hand, buffer, buffer.length);
                if (erg > 0) {
                    data_read(buffer, erg);
                }
                // Once more than a second has passed since t, write C plus LF and CR as a
                // keepalive; a failed write returns the loop to scanning, reports state 1 and
                // greys the port label.
                if (new Date().getTime() > t.getTime() + 1000) {
                    byte[] temp = new String("C\n\r").getBytes();
                    erg = UsbNative.SI_Write(hand, temp, 3);
                    if (UsbNative.SI_GetError() != UsbNative.SI_SUCCESS) {
                        state = STATE_IDLE;
                        informListeners(1);
                        CMainFrame.LabelPort.setBackground(Color.gray);
                        CMainFrame.LabelPort.setOpaque(false);
                    }
                    t = new Date();
                }

                // Called on every opened pass, so the handshake timeout inside counts these
                // passes.
                work_send_queue();
                break;

            }

            // Empfang check
            if (System.currentTimeMillis() > letztes_telegramm + 1000) {
                //Kein telegramm seit 1 sekunde 
                if (old_state != 1) {
                    informListeners(1);
                }
                old_state = 1;
            } else {
                if (old_state != 2) {
                    informListeners(2);
                }
                old_state = 2;
            }
        }
    }

    /**
     * Collects bytes of the current line across calls; bytes past 1000 in one line are dropped.
     */
    byte[] linebuffer = new byte[1000];

    int linebuffer_pos = 0;

    /**
     * Called when data was read from the USB device.
     * 
     * @param buffer
     *            Databuffer
     * @param len
     *            Data lenght.
     */
    public void data_read(byte[] buffer, int len) {
        for (int i = 0; i < len; i++) {
            byte z = buffer[i];
            // NUL bytes are skipped and never stored.
            if (z == 0)
                continue;

            // Each CR or LF ends a line, so a CR LF pair also passes an empty line on; while an
            // upload is active lines go to CUpdateHandler instead of StringRecive.
            if (z == 13 || z == 10) {
                String line = new String(linebuffer, 0, linebuffer_pos);
                if (CUpdateHandler.upload_active) {
                    CUpdateHandler.MyInstance.StringRecive(line);
                } else
                    StringRecive(line);
                linebuffer_pos = 0;
            } else {
                if (linebuffer_pos < linebuffer.length)
                    linebuffer[linebuffer_pos++] = z;
            }
        }
    }

    public void work_send_queue() {
        // Sendqueue abarbeiten
        if (sendQueue.size() > 0) {
            // Only the head of the queue is looked at per call, so at most one item is sent per
            // polling pass.
            CAdjustment a = (CAdjustment) sendQueue.get(0);
            CParameter par = CParameter.getParameterFromId(a.getParameter());

            // Parameter id 999 is a command and not a parameter; value 1 sends "A". Other values
            // are removed without sending anything.
            if (a.getParameter() == 999) {
                switch (a.getValue()) {
                case 1:
                    try {
                        byte[] temp = new String("A\n").getBytes();
                        UsbNative.SI_Write(hand, temp, 2);
                    } catch (Exception e) {
                    }
                    break;
                }
                sendQueue.remove(0);
            } else {

                // While a sent parameter awaits its B reply the queue waits; commands with id 999
                // above are not held by this.
                if (param_ack == true) {
                    //Dieses will senden
                    param_ack = false;
                    param_ack_timeout = 0;

                    // With sendSerialOptimize every queued entry for this parameter is removed and
                    // only the newest value is sent; e.g. queue p5=1, p7=2, p5=3 sends p5=3 and
                    // leaves p7=2.
                    if (par.sendSerialOptimize)
                        a = getLastQueueElement(a);
                    else
                        sendQueue.remove(0);

                    String s = CSerialSubsystem.genOutInfo(a.getParameter(), a
                            .getValue());
                    try {
                        byte[] temp = new String(s + "\n").getBytes();
                        // The byte count is one per character of s plus the LF.
                        UsbNative.SI_Write(hand, temp, s.length() + 1);
                    } catch (Exception e) {
                    }
                    // Activity 0 tells listeners a send is in progress.
                    informListenersActive(0);
                }
            }
        }

        // Handshake Handling
        if (param_ack == false) {
            // The counter rises once per call; after more than 200 calls without a reply the user
            // sees an error dialog, which holds this polling thread until closed, and sending
            // resumes.
            if ((param_ack_timeout++) > 200) {
                informListenersActive(2);
                JOptionPane.showMessageDialog(
                        null,
                        l
                                .s("transmission error. Please check Connection!"),
                        l.s("Error"), JOptionPane.ERROR_MESSAGE);

                System.out.println("Timeout!");
                param_ack = true;
            }
        }

    }

    // Eine Zeile vom Seriellen Port wurde empfangen
    public void StringRecive(String buffer) {

        // A semicolon means a checksum follows: the low 8 bits of the sum of all characters up to
        // and including the semicolon. E.g. "I5:7;42" passes, since 73+53+58+55+59 = 298 and 298 &
        // 0xff = 42, and "I5:7" is handled. A mismatch or a non-number after it drops the line.
        if (buffer.indexOf(";") >= 0) {
            String S_csum = buffer.substring(buffer.indexOf(";") + 1);
            int icsum = 0;
            try {
                icsum = Integer.parseInt(S_csum);
            } catch (NumberFormatException ex) {
                icsum = -1;
            }
            ;
            buffer = buffer.substring(0, buffer.indexOf(";") + 1);
            int csum;
            csum = 0;
            for (int k = 0; k < buffer.length(); k++)
                csum += buffer.charAt(k);

            csum &= 0xff;
            buffer = buffer.substring(0, buffer.indexOf(";"));
            if (csum != icsum) {
                System.out.println("Checksumerror bei empfangenen Daten!"
                        + buffer);
                return;
            }
        }

        // B lines other than BOO and B: acknowledge the last send, so param_ack lets the queue
        // continue.
        if (buffer.startsWith("B") && !buffer.startsWith("BOO")
                && !buffer.startsWith("B:")) {
            param_ack = true;
            informListenersActive(1);
            int x = buffer.indexOf(":");
            buffer = buffer.substring(1); //Remove B
            // x was taken before the 'B' was cut off, so x-1 ends the id and x starts just after
            // the colon; e.g. "B12:3" gives "12" and "3". A line with no colon or no number is an
            // answer without a status.
            int status = 0;
            try {
                String param_str = buffer.substring(0, x - 1);
                String value_str = buffer.substring(x);

                Integer.parseInt(param_str);
                status = Integer.parseInt(value_str);
            } catch (Exception e) {
            }

            // Status 3 reports activity 3 before the final 1; every other status ends with
            // activity 1 only.
            switch (status) {
            case 1:
                informListenersActive(1);
                break;
            case 2:
                informListenersActive(1);
                break;
            case 3:
                informListenersActive(3);
                break;
            }

            informListenersActive(1); //show Recive
        }

        // An AT line only refreshes the receive timestamp, keeping the link reported as receiving.
        if (buffer.startsWith("AT")) {
            letztes_telegramm = System.currentTimeMillis();

        }

        if (buffer.startsWith("I")) { //Information Frame

            try {
                int x = buffer.indexOf(":");

                buffer = buffer.substring(1); //Remove I
                String param_str = buffer.substring(0, x - 1);
                String value_str = buffer.substring(x);
                if (value_str.indexOf(' ') >= 0) { //Mehrere Parameter Werte
                    int param = Integer.parseInt(param_str);

                    StringTokenizer st = new StringTokenizer(value_str);
                    while (st.hasMoreElements()) {
                        int value = Integer.parseInt(st.nextToken());
                        CParameter.adjustParameter(new CAdjustment(mySourceId,
                                param, value));
                    }
                } else {
                    int param = Integer.parseInt(param_str);
                    int value = Integer.parseInt(value_str);
                    CParameter.adjustParameter(new CAdjustment(mySourceId,
                            param, value));
                }

                letztes_telegramm = System.currentTimeMillis();
            } catch (Exception e) {
            }
        }
    }

    public void newValue(CParameter parameter, CAdjustment adjustment) {
        // In simulation mode nothing is queued for the device.
        if (CMainClass.PortSimulationMode)
            return;

        if (adjustment.getSourceID() != mySourceId) { //Sendeschleifen verhindern
            // Only parameters marked sendSerial are queued, re-tagged with this object's source
            // id.
            if (parameter.sendSerial) {
                addQueue(new CAdjustment(mySourceId, parameter.id, adjustment
                        .getValue()));
            }
        }
    }

    /**
     * Removes every queued entry for a's parameter and returns the last of them, or a itself if
     * none is queued; i-- keeps the index on the element that shifted into the removed slot.
     */
    public synchronized CAdjustment getLastQueueElement(CAdjustment a) {
        CAdjustment a_ret = a;
        for (int i = 0; i < sendQueue.size(); i++) {
            CAdjustment a_new = (CAdjustment) sendQueue.get(i);
            if (a_new.getParameter() == a.getParameter()) {
                a_ret = a_new;
                sendQueue.removeElementAt(i);
                i--;
            }
        }
        return a_ret;
    }

    public synchronized void addQueue(CAdjustment a) {
        sendQueue.add(a);
    }

    /**
     * stateChanged carries the receive state 1 or 2; stateActive carries transfer activity: 0
     * sending, 1 reply, 2 timeout, 3 status 3.
     */
    public void informListeners(int my_state) {
        for (int i = 0; i < Listeners.size(); i++) {
            ISerialStateListener l = (ISerialStateListener) Listeners.get(i);
            l.stateChanged(my_state);
        }
    }

    public void informListenersActive(int my_state) {
        for (int i = 0; i < Listeners.size(); i++) {
            ISerialStateListener l = (ISerialStateListener) Listeners.get(i);
            l.stateActive(my_state);
        }
    }

    public void addStateListener(ISerialStateListener l) {
        Listeners.add(l);
        // A new listener is told the current receive state at once, which is -1 until run has made
        // its first check.
        l.stateChanged(old_state);
    }

}
