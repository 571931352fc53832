/*
 * Exercises the UI objects built from home/config.xml in the main frame from CMainFrameStartTest:
 * each action must write its register through CParameter, and each register change must show in
 * its object. Single objects built from XML strings with CEditPanel.createObject cover cancelled
 * confirmations, URL buttons run through CMainClass.CallString, fonts without a colour,
 * channel-selector combos, mouse forwarding from labels and bit formulas. Registers are read and
 * written directly through CParameter, and a Swing timer closes modal option panes so that clicks
 * which open them return.
 */
package galrefen;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.Timer;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLParserFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The UI objects of home/config.xml: each writes its register from its UI action and shows it. */
class CUiObjectsTest {

    /**
     * Shared by every test; it is taken from CMainFrameStartTest after that class has started the
     * frame.
     */
    static CMainFrame frame;

    @BeforeAll
    static void start() {
        CMainFrameStartTest.start();
        frame = CMainFrameStartTest.frame;
    }

    @AfterAll
    static void stop() {
        CMainFrameStartTest.stop();
    }

    /**
     * Each tab holds a JScrollPane whose viewport child is the tab's panel, and each path entry
     * indexes into the container before it. For example, obj(1, 7, 1) is the second child of the
     * eighth child on tab 1.
     */
    static Component obj(int tab, int... path) {
        Component c = ((JScrollPane) frame.TabbedPaneMain.getComponentAt(tab)).getViewport().getComponent(0);
        for (int i : path)
            c = ((java.awt.Container) c).getComponent(i);
        return c;
    }

    /**
     * Writes a register through CParameter.adjustParameter, the same path a device value takes, so
     * bound objects redraw.
     */
    static void set(int reg, int v) {
        CParameter.adjustParameter(new CAdjustment(-5, reg, v));
    }

    static int reg(int id) {
        return CParameter.getParameterFromId(id).value;
    }

    /**
     * Parses an XML string with NanoXML into the element form that CEditPanel.createObject and
     * CUiObjectParameter take.
     */
    static IXMLElement xml(String s) throws Exception {
        IXMLParser p = XMLParserFactory.createDefaultXMLParser();
        p.setReader(StdXMLReader.stringReader(s));
        return (IXMLElement) p.parse();
    }

    /** Closes modal option panes (as Cancel) while a test thread waits on one; returns the timer to stop. */
    static Timer closeOptionPanes() {
        // Runs every 100 ms on the event thread, so it can close a modal pane while a click on
        // that thread is still blocked inside it.
        Timer t = new Timer(100, e -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
                    w.dispose();
        });
        t.start();
        return t;
    }

    /**
     * Presses at y0 and drags to y1 at the same x, then calls the timer handler twice by hand. For
     * example, on the Kurve, x 215 is point 8 and a drag from 128 to 78 sets value 128-78 = 50.
     */
    static void drag(Component c, int x, int y0, int y1) {
        MouseEvent p = new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, x, y0, 1, false, MouseEvent.BUTTON1);
        MouseEvent d = new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, 0, x, y1, 1, false, MouseEvent.BUTTON1);
        if (c instanceof CUiObjectKurve) {
            ((CUiObjectKurve) c).panel_mousePressed(p);
            ((CUiObjectKurve) c).panel_mouseDragged(d);
            ((CUiObjectKurve) c).actionPerformed(null);	// tick that sees the change
            ((CUiObjectKurve) c).actionPerformed(null);	// quiet tick sends
        } else {
            ((CUiObjectGaskurve) c).panel_mousePressed(p);
            ((CUiObjectGaskurve) c).panel_mouseDragged(d);
            ((CUiObjectGaskurve) c).actionPerformed(null);
            ((CUiObjectGaskurve) c).actionPerformed(null);
        }
    }

    @Test
    void uiActionsWriteTheirRegisters() {
        // Each row first sets its register to the "before" value, so the check sees the action's
        // change and not a value left over from an earlier row or test.
        Object[][] rows = {
            // object, register, value before, expected after, action
            {"Field", 1, 0, 33, (Runnable) () -> { ((CUiObjectField) obj(0, 1)).setText("33"); ((CUiObjectField) obj(0, 1)).postActionEvent(); }},
            {"Slider", 1, 0, 60, (Runnable) () -> ((CUiObjectSlider) obj(0, 2)).setValue(60)},
            {"Check", 4, 2, 3, (Runnable) () -> ((CUiObjectCheck) obj(0, 5)).doClick()},
            {"Combo", 3, 0, 2, (Runnable) () -> ((CUiObjectCombo) obj(1, 1)).setSelectedIndex(2)},
            {"Button", 2, 7, 8, (Runnable) () -> ((CUiObjectButton) obj(1, 2)).doClick()},
            {"SwitchImage", 31, 0, 1, (Runnable) () -> ((CUiObjectSwitchImage) obj(1, 4)).do_action()},
            {"Kurve", 248, 0, 50, (Runnable) () -> drag(obj(3, 0), 215, 128, 78)},
            {"Gaskurve", 262, 0, 50, (Runnable) () -> drag(obj(3, 1), 155, 128, 78)},
        };
        for (Object[] r : rows) {
            set((Integer) r[1], (Integer) r[2]);
            ((Runnable) r[4]).run();
            // The message names the object, so a failure shows which row broke.
            assertEquals(r[3], reg((Integer) r[1]), (String) r[0]);
        }
    }

    @Test
    void objectsShowTheirRegisters() {
        set(1, 42); set(5, 77); set(4, 1); set(3, 1); set(7, -3); set(31, 1); set(24, 127); set(9, 2);
        assertEquals("42", ((CUiObjectField) obj(0, 1)).getText());
        assertEquals(42, ((CUiObjectSlider) obj(0, 2)).getValue());
        assertEquals("77", ((CUiObjectLabel) obj(0, 4)).getText());
        assertTrue(((CUiObjectCheck) obj(0, 5)).getModel().isSelected());
        assertEquals("Normal", ((CUiObjectCombo) obj(1, 1)).getSelectedItem().toString());
        // The multiline field shows the register as a floating-point number, so -3 appears as
        // "-3.0".
        assertEquals("-3.0", ((CUiObjectMultilineField) obj(1, 5)).text_pane.getText());
        assertTrue(((javax.swing.ImageIcon) ((CUiObjectSwitchImage) obj(1, 4)).getIcon()).getDescription().endsWith("switch_on.png"));
        assertEquals(100, ((CUiObjectGauge) obj(2, 2)).value);
        assertTrue(((CUiObjectCheck) obj(1, 7, 1)).getModel().isSelected(), "check in the nested panel");
    }

    @Test
    void cancelledConfirmationLeavesCheckAndRegister() {
        set(9, 0);
        // This check sits in the nested panel, so it tests that confirmation also works below the
        // top level.
        CUiObjectCheck check = (CUiObjectCheck) obj(1, 7, 1);	// Nachfrage=1
        Timer t = closeOptionPanes();
        // doClick returns only after the timer has closed the confirmation pane; after that the
        // check must still be clear and register 9 still 0.
        check.doClick();
        t.stop();
        assertFalse(check.getModel().isSelected());
        assertEquals(0, reg(9));
    }

    @Test
    void buttonWithUrlOpensItThroughCallString(@TempDir Path dir) throws Exception {
        File opened = dir.resolve("opened").toFile();
        // A command must already be set while the button is built from XML.
        CMainClass.CallString = "touch[B][S]";
        CUiObjectButton b = (CUiObjectButton) CEditPanel.createObject(new CUiObjectPanel(), xml(
            "<UI_OBJECT Type='Button'><TEXT Value='Help @" + opened + "'/><COLOR rgb='#ffffff'/>"
            + "<PARAMETER><EINGANG><FORMEL Berechnung=''/></EINGANG><AUSGANG><FORMEL Register='2' Berechnung='99'/></AUSGANG></PARAMETER></UI_OBJECT>"));
        set(2, 0);
        // The command sleeps 3 s, so a click that returns in under 2 s shows that the command runs
        // without the click waiting for it.
        CMainClass.CallString = "sleep[B]3";
        long t0 = System.currentTimeMillis();
        b.doClick();
        assertTrue(System.currentTimeMillis() - t0 < 2000, "the click does not wait for the command");
        CMainClass.CallString = "touch[B][S]";
        b.doClick();
        // Cleared so that later tests do not run a command.
        CMainClass.CallString = null;
        // Polls for up to 50 × 100 ms = 5 s, because the command runs after the click has
        // returned.
        for (int i = 0; i < 50 && !opened.exists(); i++)
            Thread.sleep(100);
        // The text after '@' is used as the address, so the label keeps only "Help ".
        assertEquals("Help ", b.getText());
        assertTrue(opened.exists());
        // The output formula would write 99 to register 2, but a URL button must leave it at 0.
        assertEquals(0, reg(2), "an url button writes nothing");
    }

    @Test
    void objectsWithoutColorLoadTheRest() throws Exception {
        // The element has no COLOR child; the font of size 17 must still be applied for each type.
        String rest = "<FONT Name='Dialog' Style='0' Size='17'/><ITEMS><ITEM Name='A' Value='0'/><ITEM Name='B' Value='1'/></ITEMS></UI_OBJECT>";
        for (String type : new String[] {"Button", "Combo", "MultiField"}) {
            Component c = (Component) CEditPanel.createObject(new CUiObjectPanel(), xml("<UI_OBJECT Type='" + type + "'>" + rest));
            // A multiline field shows its font on its text pane, not on the outer component.
            Component f = c instanceof CUiObjectMultilineField ? ((CUiObjectMultilineField) c).text_pane : c;
            assertEquals(17, f.getFont().getSize(), type);
        }
    }

    @Test
    void channelSelectorComboWithMissingChannelParameters() throws Exception {
        // The combo has ChannelSelector set but no channel parameters, so both items from ITEMS
        // must remain.
        CUiObjectCombo c = (CUiObjectCombo) CEditPanel.createObject(new CUiObjectPanel(), xml(
            "<UI_OBJECT Type='Combo'><COLOR rgb='#ffffff'/><SETTINGS ChannelSelector='1'/><ITEMS><ITEM Name='A' Value='0'/><ITEM Name='B' Value='1'/></ITEMS></UI_OBJECT>"));
        assertEquals(2, c.getItemCount());
    }

    @Test
    void labelShiftsPressAndDragOnceForEveryPanelListener() throws Exception {
        // Two listeners record the same events, so each forwarded event must appear twice.
        CUiObjectPanel panel = new CUiObjectPanel();
        java.util.List<java.awt.Point> got = new java.util.ArrayList<>();
        for (int i = 0; i < 2; i++) {
            java.awt.event.MouseAdapter rec = new java.awt.event.MouseAdapter() {
                public void mousePressed(MouseEvent e) { got.add(e.getPoint()); }
                public void mouseDragged(MouseEvent e) { got.add(e.getPoint()); }
            };
            panel.addMouseListener(rec);
            panel.addMouseMotionListener(rec);
        }
        Component label = (Component) CEditPanel.createObject(panel, xml("<UI_OBJECT Type='Label'><POSITION x='40' y='20' Width='50' Height='20'/></UI_OBJECT>"));
        label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
        label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_DRAGGED, 0, 0, 6, 7, 1, false, MouseEvent.BUTTON1));
        // The label sits at (40, 20), so the press at (5, 5) reaches the panel as (45, 25) and the
        // drag at (6, 7) as (46, 27), each once per listener.
        assertEquals(java.util.List.of(new java.awt.Point(45, 25), new java.awt.Point(45, 25), new java.awt.Point(46, 27), new java.awt.Point(46, 27)), got);
    }

    @Test
    void formulasWithBitFunctions() throws Exception {
        CUiObjectLabel label = (CUiObjectLabel) CEditPanel.createObject(new CUiObjectPanel(), xml("<UI_OBJECT Type='Label'/>"));
        CUiObjectParameter p = new CUiObjectParameter(label, xml(
            "<PARAMETER><EINGANG><FORMEL Berechnung='SetBit(R4,3)+ClearBit(R9,0)*100+isBitSet(R9,1)*1000'/></EINGANG>"
            + "<AUSGANG><FORMEL Register='4' Berechnung='SetBitValue(R4,2,x)'/></AUSGANG></PARAMETER>"));
        set(4, 1);
        set(9, 3);
        // With R4 = 1 and R9 = 3: SetBit(1,3) = 9, ClearBit(3,0) = 2 gives 200, isBitSet(3,1) = 1
        // gives 1000, so the total is 1209.
        assertEquals("1209", label.getText());
        set(9, 1);
        // With R9 = 1: ClearBit(1,0) = 0 and isBitSet(1,1) = 0, so only SetBit(R4,3) = 9 remains.
        assertEquals("9", label.getText(), "a listened register redraws");
        p.setValue(1);
        // SetBitValue(R4 = 1, 2, 1) sets bit 2, giving 1 | 4 = 5; setting 0 below clears the bit
        // again, giving 1.
        assertEquals(5, reg(4));
        p.setValue(0);
        assertEquals(1, reg(4));
        // Removes the register listeners, so later register writes no longer reach this label.
        p.unregisterListeners();
    }
}
