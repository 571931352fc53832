/*
 * Builds one CMainFrame from home/config.xml with PortSimulationMode on, then checks the frame
 * against that same file. Tabs must follow the top-level UI_OBJECT elements, and each tab's
 * objects must follow the nested ones. A panel's XML read into a fresh panel must give the same
 * tree again. Both tests share the static frame, which is built once before them and disposed
 * after. CParameter.allParameter is cleared at the end, since that static list would otherwise
 * carry into later test classes in the same JVM.
 */
package galrefen;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;

import net.n3.nanoxml.IXMLElement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CMainFrameStartTest {

    static CMainFrame frame;

    /** Builds the main frame from home/config.xml as the program does, without a port. */
    @BeforeAll
    static void start() {
        // Both static settings are made before the frame is constructed, so its constructor
        // already sees the home folder and the port mode.
        CMainClass.home_path = new File("home").getAbsolutePath();
        CMainClass.PortSimulationMode = true;
        // A subsystem is created only when getInstance returns null, so one left by an earlier
        // test class in this JVM is kept.
        if (CSerialSubsystem.getInstance() == null)
            new CSerialSubsystem();
        frame = new CMainFrame();
    }

    @AfterAll
    static void stop() {
        frame.dispose();
        CParameter.allParameter.clear();
    }

    private static CUiObjectPanel tab(int i) {
        // Each tab holds a JScrollPane whose viewport's first component is the panel; a tab built
        // any other way makes these casts throw ClassCastException.
        return (CUiObjectPanel) ((JScrollPane) frame.TabbedPaneMain.getComponentAt(i)).getViewport().getComponent(0);
    }

    @Test
    void tabsAndObjectsComeFromConfigXml() throws Exception {
        IXMLElement config = CXMLHelper.loadXML(new File("home/config.xml"));
        // Top-level UI_OBJECT elements are the tabs, in order; their own UI_OBJECT children are
        // the objects of that tab, compared by Type so both count and order must match.
        List<?> panels = config.getChildrenNamed("UI_OBJECT");
        assertEquals(panels.size(), frame.TabbedPaneMain.getTabCount());
        for (int i = 0; i < panels.size(); i++) {
            IXMLElement xml = (IXMLElement) panels.get(i);
            assertEquals(xml.getAttribute("Name", ""), frame.TabbedPaneMain.getTitleAt(i));
            List<String> expected = new ArrayList<>();
            for (Object o : xml.getChildrenNamed("UI_OBJECT"))
                expected.add(((IXMLElement) o).getAttribute("Type", ""));
            List<String> shown = new ArrayList<>();
            for (Component c : tab(i).getComponents())
                shown.add(((UiObject) c).getXML().getAttribute("Type", ""));
            assertEquals(expected, shown);
        }
        // Building the frame must also have registered parameter 999.
        assertNotNull(CParameter.getParameterFromId(999));
    }

    @Test
    void panelXmlRoundTripKeepsNestedObjects() throws Exception {
        CUiObjectPanel first = tab(0);
        IXMLElement saved = first.getXML();
        CUiObjectPanel copy = new CUiObjectPanel();
        copy.setXML(saved);
        assertEquals(first.getI18nName().toString(), copy.getI18nName().toString());
        assertEquals(first.getComponentCount(), copy.getComponentCount());
        // The trees are compared as written text, so attribute values, child order and nesting all
        // have to survive the round trip.
        assertEquals(text(saved), text(copy.getXML()));
    }

    /** XML of an element as text, for comparing two trees. */
    static String text(IXMLElement e) throws Exception {
        // Both trees go through the same XMLWriter call, so two strings differ only where the
        // trees do.
        java.io.StringWriter w = new java.io.StringWriter();
        new net.n3.nanoxml.XMLWriter(w).write(e, true);
        return w.toString();
    }
}
