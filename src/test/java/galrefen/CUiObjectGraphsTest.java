/*
 * Paints the curve, gauge, time-series and FFT objects into an off-screen image and checks single
 * pixels. It sets registers through CUiObjectsTest.set to show that the curves follow them, and
 * feeds synthetic mouse events to the gauge. The main frame from CMainFrameStartTest is started
 * once for the class and stopped after it.
 */
package galrefen;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The graph objects: what they draw and how they take values and clicks. */
class CUiObjectGraphsTest {

    /**
     * Color.BLUE.getRGB carries an opaque alpha byte, and getRGB on a TYPE_INT_RGB image reports
     * opaque pixels the same way, so the two compare equal.
     */
    static final int BLUE = Color.BLUE.getRGB();

    @BeforeAll
    static void start() {
        CMainFrameStartTest.start();
    }

    @AfterAll
    static void stop() {
        CMainFrameStartTest.stop();
    }

    /** Paints c at w x h onto an image filled with red. */
    static BufferedImage paint(JComponent c, int w, int h) {
        // setBounds gives the component its size because it is painted outside any layout; the red
        // fill shows through wherever c leaves pixels unpainted.
        c.setBounds(0, 0, w, h);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.red);
        g.fillRect(0, 0, w, h);
        c.paint(g);
        g.dispose();
        return img;
    }

    @Test
    void gaskurveNegativeExpoSetsTheFivePoints() {
        CUiObjectGaskurve g = new CUiObjectGaskurve();
        g.calc_neg_expo(100);	// -127 -120 0 120 127
        // 280 x 271: point i at x 155+50*(i-2), value v at y 128-v
        BufferedImage img = paint(g, 280, 271);
        // Point 1 sits at x = 155+50*(1-2) = 105 with value -120, so y = 128+120 = 248; the next
        // two asserts check points 3 and 4 the same way.
        assertEquals(BLUE, img.getRGB(105, 128 + 120));
        assertEquals(BLUE, img.getRGB(205, 128 - 120));
        assertEquals(BLUE, img.getRGB(255, 128 - 127));
        g.willDeleteObject();
    }

    @Test
    void curvesFollowANewStartParameter() {
        CUiObjectsTest.set(241, 0);
        CUiObjectsTest.set(261, 0);
        CUiObjectKurve k = new CUiObjectKurve();
        k.setUiValue(0, 260);
        // These writes come after the curve was bound to 260, so its point 1 must follow register
        // 261: x = 215+21*(1-8) = 68, y = 128-100 = 28.
        CUiObjectsTest.set(261, 100);
        CUiObjectsTest.set(241, -100);
        // 400 x 271: point 1 at x 215+21*(1-8)
        assertEquals(BLUE, paint(k, 400, 271).getRGB(68, 128 - 100), "Kurve point 1 shows register 261");
        CUiObjectGaskurve g = new CUiObjectGaskurve();
        g.setUiValue(0, 240);
        CUiObjectsTest.set(241, 90);
        assertEquals(BLUE, paint(g, 280, 271).getRGB(105, 128 - 90), "Gaskurve point 1 shows register 241");
        k.willDeleteObject();
        g.willDeleteObject();
    }

    @Test
    void gaugePointerUsesRangeAndLowerLeftClicks() {
        CUiObjectGauge g = new CUiObjectGauge();
        g.setUiValue(0, 100);
        g.setUiValue(1, 200);
        g.newValue(150f);	// half way: 225-134 = 91 degrees, nearly straight up
        assertEquals(g.getForeground().getRGB(), paint(g, 330, 330).getRGB(164, 165 - 40));
        // pivot 165,165; a click at -160 degrees lies on the arc at 200 degrees
        g.panel_mousePressed(new MouseEvent(g, MouseEvent.MOUSE_PRESSED, 0, 0, 71, 199, 1, false));
        assertEquals(200, g.cursor);
        g.panel_mouseDragged(new MouseEvent(g, MouseEvent.MOUSE_DRAGGED, 0, 0, 71, 199, 1, false));
        assertEquals(200, g.cursor);
    }

    @Test
    void tsViewClearsItsBackground() {
        CUiObjectTsView v = new CUiObjectTsView();
        assertEquals(Color.white.getRGB(), paint(v, 200, 200).getRGB(2, 2));
        v.willDeleteObject();
    }

    @Test
    void fftTakesMoreThan128ValuesWithoutAGap() {
        CUiObjectFft f = new CUiObjectFft();
        // Each adjustment targets register 130 with the loop index as its value; the test only
        // requires that none of the 300 calls throws.
        assertDoesNotThrow(() -> {
            for (int i = 0; i < 300; i++)
                f.newValue(new CAdjustment(-5, 130, i));
        });
        f.willDeleteObject();
    }
}
