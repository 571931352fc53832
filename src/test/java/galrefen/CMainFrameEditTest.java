/*
 * Drives one shared CMainFrame, started through CMainFrameStartTest, through its edit-mode
 * features, and checks most results through getXML(false). The tests change shared state: the
 * frame's tabs, CParameter.allParameter, CMainClass.home_path and CMainFrame.myInstance. They put
 * it back in finally blocks, by removing added tabs or by reloading a configuration, because later
 * tests use the same frame. Dialogs that would block, such as option panes and file choosers, are
 * answered by Swing timers. Several tests build extra frames from a temporary home folder and
 * restore the parameters and myInstance afterwards.
 */
package galrefen;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.MenuSelectionManager;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;

import net.n3.nanoxml.IXMLElement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Edit mode around the main frame: password, panel list, plugins, save configuration, register commands. */
class CMainFrameEditTest {

    /**
     * Shared by every test; set once in start and shut down through CMainFrameStartTest.stop.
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

    static String text(IXMLElement e) throws Exception {
        return CMainFrameStartTest.text(e);
    }

    /**
     * Lists each UI_OBJECT child of the root as Name and Icon joined by a space, with a missing
     * attribute as an empty string, so that panel order and icons compare as plain strings.
     */
    static List<String> panels(IXMLElement root) {
        List<String> names = new ArrayList<>();
        for (Object o : root.getChildrenNamed("UI_OBJECT"))
            names.add(((IXMLElement) o).getAttribute("Name", "") + " " + ((IXMLElement) o).getAttribute("Icon", ""));
        return names;
    }

    /**
     * Sets the text and calls the field's action handler directly; isResult tells whether the
     * dialog accepted the entry.
     */
    static boolean enter(IXMLElement password, String s) {
        CEditModePasswordDialog d = new CEditModePasswordDialog(password);
        d.jPasswordField1.setText(s);
        d.jPasswordField1_actionPerformed(null);
        return d.isResult();
    }

    /** setXML as the constructor runs it: before the tabs are switched to scrolling. */
    static void load(IXMLElement root, boolean plugin) {
        // Wrap layout while setXML runs and scroll layout afterwards, the same order the frame
        // constructor uses.
        frame.TabbedPaneMain.setTabLayoutPolicy(JTabbedPane.WRAP_TAB_LAYOUT);
        frame.setXML(root, plugin);
        frame.TabbedPaneMain.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
    }

    /**
     * Each call reads home/config.xml anew and removes the first child of each given name, so the
     * frame's own tree is never changed.
     */
    static IXMLElement configWithout(String... names) throws Exception {
        IXMLElement cfg = CXMLHelper.loadXML(new File("home/config.xml"));
        for (String n : names)
            cfg.removeChild(cfg.getFirstChildNamed(n));
        return cfg;
    }

    @Test
    void passwordRightWrongAndMissing() throws Exception {
        // The correct entry is accepted; a shorter one is refused and shows a message.
        assertTrue(enter(frame.getXML(false).getFirstChildNamed("PASSWORD"), "setup1234"));
        // The returned timer keeps closing option panes, so the refusal messages do not block; it
        // is stopped once the refused attempts are done.
        Timer t = CUiObjectsTest.closeOptionPanes();	// "Passwort falsch"
        assertFalse(enter(frame.getXML(false).getFirstChildNamed("PASSWORD"), "setup"));
        // With PASSWORD removed, even the correct entry is refused; the final load puts PASSWORD
        // back for later tests.
        load(configWithout("PARAMETER", "PASSWORD"), false);
        assertFalse(enter(frame.getXML(false).getFirstChildNamed("PASSWORD"), "setup1234"));
        t.stop();
        load(configWithout("PARAMETER"), false);
    }

    @Test
    void panelListEditsShowInGetXML() {
        List<String> before = panels(frame.getXML(false));
        // The dialog works on the frame's tabbed pane, so every step shows in getXML without
        // saving.
        CMainFramePanelList dlg = new CMainFramePanelList(frame, frame.TabbedPaneMain);
        JTable table = find(dlg.getContentPane(), JTable.class);
        dlg.ButtonNeu_actionPerformed(null);
        // ButtonNeu appends one row after the existing panels, so its index equals the old panel
        // count.
        int row = table.getRowCount() - 1;
        assertEquals(before.size(), row);
        // Column 0 takes the name as a Ci18nString and column 3 takes the icon path.
        table.getModel().setValueAt(new Ci18nString("Extra"), row, 0);
        table.getModel().setValueAt("images/tab_main.png", row, 3);
        table.setRowSelectionInterval(row, row);
        // Moving up swaps the new row with the last old one; with 4 panels, the new row goes from
        // index 4 to index 3.
        dlg.ButtonUp_actionPerformed(null);
        List<String> expected = new ArrayList<>(before);
        expected.add(row - 1, "Extra images/tab_main.png");
        assertEquals(expected, panels(frame.getXML(false)));
        table.setRowSelectionInterval(row - 1, row - 1);
        // Deleting the row the new panel moved to gives back the original list.
        dlg.ButtonDel_actionPerformed(null);
        assertEquals(before, panels(frame.getXML(false)));
        dlg.dispose();
    }

    @Test
    void panelNameEditorKeepsKeyAndLanguageDialogKeepsPendingText() {
        // A translation for the key Main is registered so that the editor shows translated text
        // while the stored default stays Main; it is removed in finally so that other tests see no
        // translation.
        Ci18nString name = new Ci18nString("Main");
        Ci18nString.HlangStrings.put("Main", "Haupt");
        try {
            Ci18nStringTableCellEditor editor = new Ci18nStringTableCellEditor(null);
            // A null table is enough here; the value is passed through without being edited.
            editor.getTableCellEditorComponent(null, name, false, 0, 0);
            assertSame(name, editor.getCellEditorValue());
            assertEquals("Main", name.getDefaultString(), "unchanged text keeps the key");
        } finally {
            Ci18nString.HlangStrings.remove("Main");
        }
        JDialog parent = new JDialog(frame);
        parent.setVisible(true);
        CUiObjectLanguageDialog dlg = new CUiObjectLanguageDialog(parent, name);
        dlg.ButtonNeu_actionPerformed(null);
        // Starts editing row 0, column 1 and types into the editor without stopping the edit; OK
        // must still take the pending text.
        dlg.TableOutputs.editCellAt(0, 1);
        ((JTextField) dlg.TableOutputs.getEditorComponent()).setText("Hallo");
        dlg.ButtonOK_actionPerformed(null);
        assertEquals("Hallo", ((Ci18nStringElement) dlg.items.get(0)).getStr(), "Close keeps the cell being edited");
        parent.dispose();
    }

    @Test
    void imageChosenUnderImagesKeepsItsSubfolder(@TempDir Path dir) {
        String home = CMainClass.home_path;
        // home_path points at the temp folder so that chosen files are judged relative to it; it
        // is restored in finally.
        CMainClass.home_path = dir.toString();
        File[] pick = new File[1];
        // SelectButton waits for the chooser to close, so every 100 ms this timer looks for a
        // showing dialog with a JFileChooser, selects pick[0] and approves it.
        Timer t = new Timer(100, e -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && find(((JDialog) w).getContentPane(), JFileChooser.class) != null) {
                    find(((JDialog) w).getContentPane(), JFileChooser.class).setSelectedFile(pick[0]);
                    find(((JDialog) w).getContentPane(), JFileChooser.class).approveSelection();
                }
        });
        t.start();
        try {
            CUiObjectEinstellungenEntryImage entry = new CUiObjectEinstellungenEntryImage(new CUiObjectLabel());
            // A file under the home's images folder is stored relative to the home folder, keeping
            // its icons subfolder.
            pick[0] = dir.resolve("images/icons/a.png").toFile();
            entry.SelectButton_actionPerformed(null);
            assertEquals("images/icons/a.png", entry.FilenameLabel.getText());
            // images2 only starts with the same letters as images, so it does not count as inside
            // images and the full path is kept.
            pick[0] = dir.resolve("images2/a.png").toFile();
            entry.SelectButton_actionPerformed(null);
            assertEquals(pick[0].getPath(), entry.FilenameLabel.getText());
        } finally {
            t.stop();
            CMainClass.home_path = home;
        }
    }

    @Test
    void presetDescriptionsCloseTheirFiles() throws Exception {
        // Reads presets from the Example folder under the working folder; column 2 of row 0 holds
        // the description, starting with Trainer.
        CModelSelectorModel m = new CModelSelectorModel("." + File.separator + "Example");
        assertTrue(m.getValueAt(0, 2).toString().startsWith("Trainer\n"));
        // Counts open descriptors through /proc/self/fd, which exists only on Linux.
        long before = Files.list(Path.of("/proc/self/fd")).count();
        for (int i = 0; i < 50; i++)
            m.getValueAt(0, 2);
        // Had each of the 50 reads left its file open, the count would have grown by about 50;
        // fewer than 10 allows for unrelated descriptors.
        assertTrue(Files.list(Path.of("/proc/self/fd")).count() < before + 10);
    }

    /**
     * Depth-first search for the first component of the given type; a match inside a child
     * container is searched for twice, once to test and once to return it.
     */
    static <T> T find(Container c, Class<T> type) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k))
                return type.cast(k);
            if (k instanceof Container && find((Container) k, type) != null)
                return find((Container) k, type);
        }
        return null;
    }

    @Test
    void pluginPanelsAreTabsButNotSaved(@TempDir Path dir) throws Exception {
        // The panel is saved encrypted and read back with loadXMLcrypt, then loaded as a plugin.
        File sec = dir.resolve("service.sec").toFile();
        CXMLHelper.saveXMLcrypt(sec, CUiObjectsTest.xml("<ROOT><UI_OBJECT Type='Panel' Name='Service'>"
            + "<UI_OBJECT Type='Label'><TEXT Value='x'/></UI_OBJECT></UI_OBJECT></ROOT>"));
        List<String> before = panels(frame.getXML(false));
        int tabs = frame.TabbedPaneMain.getTabCount();
        // The plugin's panel becomes the tab after the existing ones but is left out of getXML, so
        // the panel list stays the same; the tab is then removed to restore the frame.
        load(CXMLHelper.loadXMLcrypt(sec), true);
        assertEquals("Service", frame.TabbedPaneMain.getTitleAt(tabs));
        assertEquals(before, panels(frame.getXML(false)));
        frame.TabbedPaneMain.removeTabAt(tabs);
    }

    @Test
    void savedConfigurationLoadsAgainPlainAndEncrypted(@TempDir Path dir) throws Exception {
        // The parameters are copied because each new frame is built on a cleared list; the finally
        // block puts them and myInstance back.
        Vector<Object> params = new Vector<Object>(CParameter.allParameter);
        String home = CMainClass.home_path;
        try {
            CMainClass.home_path = dir.toString();
            // Saving writes both config.xml and config.sec into the temp home, as the two loads
            // below rely on.
            frame.ButtonSaveConfig_actionPerformed(null);
            String saved = text(frame.getXML(false));
            // The first new frame can read config.xml; after it is deleted, the second can only
            // read config.sec, and both must give the same text as the saved frame.
            assertEquals(saved, textOfNewFrame(), "from config.xml");
            Files.delete(dir.resolve("config.xml"));
            assertEquals(saved, textOfNewFrame(), "from config.sec");
        } finally {
            CMainClass.home_path = home;
            CParameter.allParameter.clear();
            CParameter.allParameter.addAll(params);
            // Building frames changes myInstance, so it is pointed back at the shared frame.
            CMainFrame.myInstance = frame;
        }
    }

    @Test
    void pluginsAreLoadedFromTheHomeFolder(@TempDir Path dir) throws Exception {
        // The temp home holds the real configuration and one encrypted plugin in its plugins
        // folder.
        Files.copy(Path.of("home/config.xml"), dir.resolve("config.xml"));
        Files.createDirectory(dir.resolve("plugins"));
        CXMLHelper.saveXMLcrypt(dir.resolve("plugins/service.sec").toFile(), CUiObjectsTest.xml(
            "<ROOT><UI_OBJECT Type='Panel' Name='Service'/></ROOT>"));
        Vector<Object> params = new Vector<Object>(CParameter.allParameter);
        String home = CMainClass.home_path;
        try {
            CMainClass.home_path = dir.toString();
            CParameter.allParameter.clear();
            CMainFrame f = new CMainFrame();
            // The plugin's panel must be the last tab of the new frame.
            assertEquals("Service", f.TabbedPaneMain.getTitleAt(f.TabbedPaneMain.getTabCount() - 1));
            f.dispose();
        } finally {
            CMainClass.home_path = home;
            CParameter.allParameter.clear();
            CParameter.allParameter.addAll(params);
            CMainFrame.myInstance = frame;
        }
    }

    /**
     * allParameter is cleared first so that the new frame fills it from its own configuration.
     */
    static String textOfNewFrame() throws Exception {
        CParameter.allParameter.clear();
        CMainFrame f = new CMainFrame();
        String s = text(f.getXML(false));
        f.dispose();
        return s;
    }

    @Test
    void registerCommands997And996And498() {
        frame.setVisible(true);
        // For 997, a small value selects that tab index, 100 moves to the next tab and 101 to the
        // previous one: 2, then 3, then 2 again.
        CParameter.adjustParameter(new CAdjustment(-5, 997, 2));
        assertEquals(2, frame.TabbedPaneMain.getSelectedIndex());
        CParameter.adjustParameter(new CAdjustment(-5, 997, 100));
        assertEquals(3, frame.TabbedPaneMain.getSelectedIndex(), "next");
        CParameter.adjustParameter(new CAdjustment(-5, 997, 101));
        assertEquals(2, frame.TabbedPaneMain.getSelectedIndex(), "previous");
        // 996 must open a CModelSelector; it is found among the showing windows and disposed so
        // that it does not stay open.
        CParameter.adjustParameter(new CAdjustment(-5, 996, 1));
        Window presets = null;
        for (Window w : Window.getWindows())
            if (w instanceof CModelSelector && w.isShowing())
                presets = w;
        assertNotNull(presets, "996 opens the preset selector");
        presets.dispose();
        assertFalse(frame.jMenuError.isVisible());
        // 498 is read as bits: 33 is 32+1, so bit 5 is set and Event Log shows; with 1, bit 5 is
        // clear and it hides again.
        CParameter.adjustParameter(new CAdjustment(-5, 498, 33));
        assertTrue(frame.jMenuError.isVisible(), "bit 5 shows Event Log");
        CParameter.adjustParameter(new CAdjustment(-5, 498, 1));
        assertFalse(frame.jMenuError.isVisible(), "without bit 5 it is hidden again");
        frame.setVisible(false);
    }

    @Test
    void contextMenuOnEmptyAreaWithEmptyClipboard() {
        frame.setVisible(true);
        frame.TabbedPaneMain.setSelectedIndex(0);
        // The first tab is a scroll pane whose view is the CEditPanel; its component count is
        // compared after all menu actions.
        CEditPanel panel = (CEditPanel) ((JScrollPane) frame.TabbedPaneMain.getComponentAt(0)).getViewport().getComponent(0);
        int count = panel.getComponentCount();
        CEditPanel.XMLClip = null;
        for (String item : new String[] { "Einf\u00fcgen", "L\u00f6schen", "Berechnung ...", "Einstellungen ..." }) {
            // A right-click at (790,490) lands on empty panel area; each loop pass opens a fresh
            // popup, which is then the first element of the selected menu path.
            panel.panel_mousePressed(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 790, 490, 1, true, MouseEvent.BUTTON3));
            JPopupMenu pm = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            // The popup is hidden before the matching item is clicked, so the menu does not stay
            // open.
            pm.setVisible(false);
            for (Component c : pm.getComponents())
                if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(item))
                    ((JMenuItem) c).doClick();
        }
        // None of the four actions, on empty area with an empty clipboard, may add or remove a
        // component.
        assertEquals(count, panel.getComponentCount());
        frame.setVisible(false);
    }
}
