/*
 * Tests CParameter.adjustParameter on parameters built from PAR elements. A requested value is
 * clamped to Minimum..Maximum and rounded before anyone is told. The listener for all parameters
 * is called before the parameter's own listener. Listeners removed by id, and adjustments for
 * unknown ids, call nobody. Each test adds to the static allParameter list, and cleanup clears it
 * and removes the shared listener.
 */
package galrefen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.n3.nanoxml.XMLElement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CParameterTest {

    private final List<String> seen = new ArrayList<>();
    /**
     * Records each call as "all <id>=<value>", so the order against the own listener is visible.
     */
    private final IDataInfoListener all = (p, a) -> seen.add("all " + a.getParameter() + "=" + a.getValue());

    private CParameter add(int id, int min, int max) {
        XMLElement x = new XMLElement("PAR");
        x.setAttribute("Id", "" + id);
        x.setAttribute("Minimum", "" + min);
        x.setAttribute("Maximum", "" + max);
        CParameter p = new CParameter(x);
        CParameter.allParameter.add(p);
        return p;
    }

    @AfterEach
    void cleanup() {
        CParameter.allParameter.clear();
        CParameter.removeAllChangeListener(all);
    }

    @Test
    void adjustClampsAndTellsEveryListenerTheClampedValue() {
        CParameter p = add(7, 0, 100);
        // The second argument is the id by which cleanupListenersForId removes this listener
        // later.
        p.addChangeListener(a -> seen.add("own " + a.getValue()), 1);
        CParameter.addAllChangeListener(all);

        CParameter.adjustParameter(new CAdjustment(0, 7, 250));
        CParameter.adjustParameter(new CAdjustment(0, 7, -3));
        CParameter.adjustParameter(new CAdjustment(0, 7, 42.4));

        // Worked values: 250 clamps to 100, -3 to 0, and 42.4 becomes 42, which is also what the
        // XML Value holds.
        assertEquals(List.of("all 7=100", "own 100", "all 7=0", "own 0", "all 7=42", "own 42"), seen);
        assertEquals("42", p.getXML().getAttribute("Value", ""));
    }

    @Test
    void unknownRegisterAndRemovedListenersAreNotCalled() {
        CParameter p = add(8, -127, 127);
        p.addChangeListener(a -> seen.add("gone"), 5);
        p.addChangeListener(a -> seen.add("kept"), 6);
        // Removes only the listener added with id 5; the adjustment of id 9 finds no parameter and
        // calls nobody.
        CParameter.cleanupListenersForId(5);

        CParameter.adjustParameter(new CAdjustment(0, 9, 1));
        CParameter.adjustParameter(new CAdjustment(0, 8, 1));

        assertEquals(List.of("kept"), seen);
    }
}
