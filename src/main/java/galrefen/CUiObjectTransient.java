/*
 * Records up to 220 samples for each of ten parameter streams into shared-index arrays, plots six
 * of them as scaled line graphs, and saves or loads a whole recording as XML rows. Incoming values
 * arrive through newValue, which writes each channel at the common index pos. Only the value for
 * id 132 advances pos. A 100 ms Swing timer counts idle ticks in actionPerformed, and after a
 * quiet period it rewinds pos and writes the recording to a timestamped file. Mouse movement sets
 * the start column for do_analyse, which paint runs on each repaint, and a mouse press opens a
 * file to replace the arrays. The class also holds delay and step-response estimators, getDelay1,
 * getDelay and stop_analyzer, and much of their state is static and so shared by every instance.
 */
package galrefen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.Timer;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public class CUiObjectTransient extends JLabel implements UiObject, ValueChangeListener, ActionListener
{

    /**
     * Samples per channel; paint also uses it to map sample i to x = i * width / SAMPLES,
     * panel_mouseMoved maps pixels back to samples with it, and getDelay uses it as the decay
     * divisor for its peak trackers.
     */
    public final static int SAMPLES = 220;
    private boolean selected = false;
    private boolean edit_mode = false;
    private String path = "";
    /**
     * values1 to values10 hold the streams for ids 130 to 139 in that order, and save and load
     * them as attributes C1 to C10.
     */
    private int[] values1 = new int[SAMPLES];
    private int[] values2 = new int[SAMPLES];
    private int[] values3 = new int[SAMPLES];
    private int[] values4 = new int[SAMPLES];
    private int[] values5 = new int[SAMPLES];
    private int[] values6 = new int[SAMPLES];
    private int[] values7 = new int[SAMPLES];
    private int[] values8 = new int[SAMPLES];
    private int[] values9 = new int[SAMPLES];
    private int[] values10 = new int[SAMPLES];
    /**
     * Filled only by do_kkf, with the frame counts returned by getDelay.
     */
    private int[] kkf = new int[SAMPLES];
    int kkf_minimum = 0;
    int kkf_minimum_level = 0;
    /**
     * Set by do_analyse: positions are sample indexes and levels are smoothed values.
     */
    int erstes_minimum_pos, erstes_minimum_level;
    int erstes_maximum_pos, erstes_maximum_level;
    int trigger_pos = 0;
    int trigger_level = 0;
    int kkf_startval = 0;
    MouseAdapter mousePressListener;
    MouseMotionListener mouseMotionListener;
    /**
     * One write index shared by all ten channels; it stays in 0..SAMPLES-1 because newValue wraps
     * it after every update.
     */
    private int pos = 0;
    int myId;
    private Timer timer;

    public CUiObjectTransient()
    {
        super();
        setOpaque(true);
        setBounds(10, 10, 100, 100);
        setBackground(Color.white);
        setDoubleBuffered(true);
        // The id comes from a counter shared with CUiObjectParameter and keys both the listener
        // registrations below and their removal in willDeleteObject.
        myId = ++CUiObjectParameter.id_count;
        CParameter param;
        // Ids that resolve to no parameter are skipped, and the matching channel then stays all
        // zeros unless a file is loaded.
        param = CParameter.getParameterFromId(130);
        if (param != null)
            param.addChangeListener(this, myId);
        param = CParameter.getParameterFromId(131);
        if (param != null)
            param.addChangeListener(this, myId);
        param = CParameter.getParameterFromId(132);
        if (param != null)
            param.addChangeListener(this, myId);
        param = CParameter.getParameterFromId(133);
        if (param != null)
            param.addChangeListener(this, myId);
        param = CParameter.getParameterFromId(134);
        if (param != null)
            param.addChangeListener(this, myId);
        param = CParameter.getParameterFromId(135);
        if (param != null)
            param.addChangeListener(this, myId);
        param = CParameter.getParameterFromId(136);
        if (param != null)
            param.addChangeListener(this, myId);
        param = CParameter.getParameterFromId(137);
        if (param != null)
            param.addChangeListener(this, myId);
        param = CParameter.getParameterFromId(138);
        if (param != null)
            param.addChangeListener(this, myId);
        param = CParameter.getParameterFromId(139);
        if (param != null)
            param.addChangeListener(this, myId);
        // The listeners are kept in fields so that setEditMode can remove and re-add these exact
        // instances.
        mousePressListener = new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                panel_mousePressed(e);
            };
        };
        mouseMotionListener = new MouseMotionListener()
        {

            public void mouseDragged(MouseEvent e) {
            }

            public void mouseMoved(MouseEvent e)
            {
                panel_mouseMoved(e);
            }
        };
        addMouseListener(mousePressListener);
        addMouseMotionListener(mouseMotionListener);
        // Fires actionPerformed every 100 ms until willDeleteObject stops it.
        timer = new Timer(100, this);
        timer.start();
    }

    public void panel_mouseMoved(MouseEvent e)
    {
        int mouse_click_x = e.getX();
        int w = getBounds().width;
        // Multiplying before dividing keeps precision; for example, a width of 440 and x = 100
        // give 100 * 220 / 440 = 50.
        kkf_startval = mouse_click_x * SAMPLES / w;
        repaint();
    }

    public void panel_mousePressed(MouseEvent e)
    {
        load();
    }

    /**
     * Left set by each normalisieren call, so paint must print it right after scaling the channel
     * it labels.
     */
    int norm_max = 100;

    /**
     * Scales the array so its largest magnitude maps to 1900, with a floor of 100 on that
     * magnitude; a peak of 50 gives norm_max 100 and 50 * 1900 / 100 = 950, while a peak of 3800
     * maps to exactly 1900. Products stay in int range while magnitudes are below about 1.13
     * million.
     */
    public int[] normalisieren(int x[])
    {
        norm_max = 100;
        int result[] = new int[x.length];
        for (int i = 0; i < x.length; i++)
            if (Math.abs(x[i]) > norm_max)
                norm_max = Math.abs(x[i]);
        for (int i = 0; i < x.length; i++)
            result[i] = x[i] * (2000 - 100) / norm_max;
        return (result);
    }

    /**
     * Produces a leaky running sum of first differences: each step removes a twentieth of the sum
     * (integer division) and adds the new difference. A jump from 0 to 100 yields 100, then 95,
     * then 91. The previous sample starts at 0, so the first output equals x[0], and x must not be
     * empty because x[0] is read first.
     */
    public int[] diff(int x[])
    {
        int result[] = new int[x.length];
        int old = 0;
        int last = 0;
        int v = x[0];
        int steigung = 0;
        int back[] = new int[KKF_MAX_DELAY];
        for (int i = 0; i < x.length; i++)
        {
            v = x[i];
            int diff = v - last;
            old -= (old / 20);
            old += diff;
            result[i] = old;
            last = v;

        }
        return (result);
    }

    /**
     * Integer division truncates toward zero, so -15 becomes -1.
     */
    public int[] normalisieren_kkf(int x[])
    {
        int result[] = new int[x.length];
        for (int i = 0; i < x.length; i++)
        {
            result[i] = x[i] / 10;
        }
        return (result);
    }

    /**
     * Correlation window length; the rc ring holds KKF_MAX_DELAY extra samples so that every
     * tested lag still finds stored data.
     */
    final static int KKF_LEN = 64;
    final static int KKF_MAX_DELAY = 32;

    /**
     * These buffers, the threshold and delay are static and shared by all instances, while the
     * ring positions are per instance.
     */
    static int rc_values[] = new int[KKF_LEN + KKF_MAX_DELAY];
    static int gyro_values[] = new int[KKF_LEN];
    int rc_values_pos = 0;
    int gyro_values_pos = 0;
    static int medium_relevanz = 1000;
    static int delay = 0;
    static int delay_count = 0;
    int rc_input_old;
    int gyro_input_old;

    /**
     * Stores the new pair, then for each lag i from 0 to 31 sums rc[t-j-i] * -gyro[t-j] / 2000
     * over the 64 newest samples and keeps the lag with the largest positive sum. Ties keep the
     * earlier lag, and if no sum is positive the lag stays 0. It returns that lag only when the
     * peak beats the adaptive threshold, and otherwise returns 0.
     */
    public int getDelay1(int rc_input, int gyro_input)
    {
        long kkf_max = 0;
        int kkf_max_pos = 0;
        rc_values[rc_values_pos] = rc_input;
        gyro_values[gyro_values_pos] = gyro_input;
        for (int i = 0; i < KKF_MAX_DELAY; i++)
        {
            long sum = 0;
            for (int j = 0; j < KKF_LEN; j++)
            {
                // Adding 96 keeps the left operand non-negative before %, because j + i is at most
                // 63 + 31 = 94; with pos 0, j 63 and i 31 the index is 0 - 94 + 96 = 2.
                int rc_index = (rc_values_pos - j - i + KKF_LEN + KKF_MAX_DELAY) % (KKF_LEN + KKF_MAX_DELAY);
                int gyro_index = (gyro_values_pos - j + KKF_LEN) % KKF_LEN;
                // Each product is divided separately, so small terms truncate to 0 before they are
                // summed.
                sum += (((long) rc_values[rc_index] * (-gyro_values[gyro_index]) / 2000));
            }
            if (sum > kkf_max)
            {
                kkf_minimum = i;
                kkf_minimum_level = (int) sum;
                kkf_max = sum;
                kkf_max_pos = i;
            }
        }
        // A peak at the last lag, 31, lies on the edge of the search range and is counted as lag
        // 0.
        if (kkf_max_pos >= KKF_MAX_DELAY - 1)
            kkf_max_pos = 0;
        rc_values_pos++;
        rc_values_pos %= (KKF_LEN + KKF_MAX_DELAY);
        gyro_values_pos++;
        gyro_values_pos %= KKF_LEN;
        // The threshold moves one unit per call toward the current peak, so it follows the
        // correlation level slowly.
        if (kkf_max > medium_relevanz)
            medium_relevanz++;
        else
            medium_relevanz--;
        // Only confident lags from 4 to 30 vote, and delay moves by one step only after a net 1000
        // votes in the same direction.
        if (kkf_max > medium_relevanz && kkf_max_pos > 3 && kkf_max_pos < KKF_MAX_DELAY - 1)
        {
            if (delay > kkf_max_pos)
                delay_count--;
            else if (delay < kkf_max_pos)
                delay_count++;
            if (delay_count > 1000)
            {
                delay++;
                delay_count = 0;
            }
            if (delay_count < -1000)
            {
                delay--;
                delay_count = 0;
            }
        }
        // This comparison uses the threshold after the update above.
        if (kkf_max > medium_relevanz)
            return (kkf_max_pos);
        return (0);
    }

    int abs(int x)
    {
        return (Math.abs(x));
    }
    /**
     * Starting peak magnitudes for the transient detectors in getDelay.
     */
    int max_rc_transient = 300;
    int max_gyro_transient = 200;
    /**
     * Transients are measured as the oldest minus the newest of the last 15 samples.
     */
    final static int MAX_STORE = 15;
    int rc_store[] = new int[MAX_STORE];
    int gyro_store[] = new int[MAX_STORE];
    int frame_count = 0;
    int rc_trigger = 0;
    int rc_edge = 0;
    int delay_offset_counter = 0;

    /**
     * Shifts both 15-sample windows, tracks decaying peak transients, and arms a trigger, signed
     * by direction, when the rc transient exceeds half its peak. While armed it waits for a gyro
     * transient of the same sign beyond half its peak, adjusts delay_offset_counter if the
     * response came 4 to 30 frames after the trigger, and disarms. The return value is the frame
     * count since the trigger.
     */
    public int getDelay(int rc_input, int gyro_input)
    {
        for (int i = 0; i < MAX_STORE - 1; i++)
        {
            rc_store[i] = rc_store[i + 1];
            gyro_store[i] = gyro_store[i + 1];
        }
        rc_store[MAX_STORE - 1] = rc_input;
        gyro_store[MAX_STORE - 1] = gyro_input;
        int akt_rc_transient = rc_store[0] - rc_store[MAX_STORE - 1];
        if (akt_rc_transient > max_rc_transient)
            max_rc_transient = akt_rc_transient;
        if (akt_rc_transient < -max_rc_transient)
            max_rc_transient = -akt_rc_transient;
        // The integer decay stops below 220: 300 becomes 299, but 219 / 220 is 0, so 219 stays.
        // The gyro peak therefore keeps its starting 200 until a larger transient raises it.
        max_rc_transient -= (max_rc_transient / SAMPLES);
        int akt_gyro_transient = gyro_store[0] - gyro_store[MAX_STORE - 1];
        if (akt_gyro_transient > max_gyro_transient)
            max_gyro_transient = akt_gyro_transient;
        if (akt_gyro_transient < -max_gyro_transient)
            max_gyro_transient = -akt_gyro_transient;
        max_gyro_transient -= (max_gyro_transient / SAMPLES);
        if (rc_trigger == 0)
        {
            if (akt_rc_transient > max_rc_transient / 2)
            {
                // rc_edge blocks re-arming until the transient falls back inside the half-peak
                // band, so one long ramp arms only once.
                if (rc_edge == 0)
                {
                    rc_edge = 1;
                    frame_count = 0;
                    rc_trigger = 1;
                }
            }
            else if (akt_rc_transient < -max_rc_transient / 2)
            {
                if (rc_edge == 0)
                {
                    rc_edge = -1;
                    frame_count = 0;
                    rc_trigger = -1;
                }
            }
            else
                rc_edge = 0;
        }
        else
        {
            if ((akt_gyro_transient > max_gyro_transient / 2 && rc_trigger == 1) || (akt_gyro_transient < -max_gyro_transient / 2 && rc_trigger == -1))
            {
                if (frame_count >= 4 && frame_count <= MAX_STORE * 2)
                {
                    frame_count++;
                    if (frame_count > delay)
                        delay_offset_counter++;
                    else if (frame_count < delay)
                        delay_offset_counter--;
                }
                // Delay moves by one after a net 20 responses land on the same side of it.
                if (delay_offset_counter > 20)
                {
                    delay++;
                    delay_offset_counter = 0;
                }
                if (delay_offset_counter < -20)
                {
                    delay--;
                    delay_offset_counter = 0;
                }
                rc_trigger = 0;
                // Setting the count to 50 moves the returned value past the 4..30 window until the
                // next trigger resets it.
                frame_count = 50;
            }
        }
        frame_count++;
        return (frame_count);
    }
    /**
     * State for stop_analyzer; it is static, so it is shared across instances and calls.
     */
    static int minimum = 0;
    static int minimum_pos = 0;
    static int maximum = 0;
    static int maximum_pos = 0;
    static int nulldurchgang_pos = 0;
    static int measure_count = 0;
    static int direction = 0;
    static int in_old = 0;
    int trig = 0;
    int MEASURE_FRAMES = 50;
    static int input_filter;
    static int input_old;

    /**
     * Starts a 50-frame measurement when in falls from above 500 to 500 or less (direction 1), or
     * rises from -500 or less to above -500 (direction 0), in a step larger than 20. It then
     * records the extremes of input and the frame of its first zero crossing, and prints a
     * verdict. In direction 0 the comparisons are mirrored, so maximum holds the most negative
     * value.
     */
    void stop_analyzer(int in, int input)
    {
        input_filter = input;
        if (measure_count == 0 && in <= 500 && in_old > 500 && abs(in_old - in) > 20)
        {
            measure_count = 1;
            direction = 1;
            minimum = 0;
            minimum_pos = 0;
            maximum = 0;
            maximum_pos = 0;
            nulldurchgang_pos = 0;
            trig = 1;
        }
        if (measure_count == 0 && in > -500 && in_old <= -500 && abs(in_old - in) > 20)
        {
            measure_count = 1;
            direction = 0;
            minimum = 0;
            minimum_pos = 0;
            maximum = 0;
            maximum_pos = 0;
            nulldurchgang_pos = 0;
            trig = 1;
        }
        if (measure_count > 0)
        {
            // After 20 frames any |in| above 20 abandons the measurement; the tracking below still
            // runs for this call, but the count is not advanced.
            if (measure_count > 20 && abs(in) > 20)
                measure_count = 0;
            if (direction == 1)
            {
                if (input_filter > maximum)
                {
                    maximum = input_filter;
                    maximum_pos = measure_count;
                }
                if (input_filter < minimum)
                {
                    minimum = input_filter;
                    minimum_pos = measure_count;
                }
                if (input_filter <= 0 && input_old > 0 && nulldurchgang_pos == 0)
                    nulldurchgang_pos = measure_count;
            }
            else
            {
                if (input_filter < maximum)
                {
                    maximum = input_filter;
                    maximum_pos = measure_count;
                }
                if (input_filter > minimum)
                {
                    minimum = input_filter;
                    minimum_pos = measure_count;
                }
                if (input_filter > 0 && input_old <= 0 && nulldurchgang_pos == 0)
                    nulldurchgang_pos = measure_count;
            }
            if (measure_count > 0)
                measure_count++;
            if (measure_count == MEASURE_FRAMES)
            {
                // Checks run in order and the first match prints. For example, maximum 800 at
                // frame 5, minimum -100 at frame 30 and a crossing at frame 20 pass neither
                // earlier test and satisfy the last one, printing "AOF Verstaerken".
                if (abs(maximum) < 400)
                    System.out.println("pegel zu schwach");
                else if ((minimum_pos == 0 && maximum_pos > 0) ||
                        (minimum_pos > 0 && maximum_pos > 0 && nulldurchgang_pos == 0) ||
                        (minimum_pos > 0 && maximum_pos > 0 && nulldurchgang_pos > 0 && nulldurchgang_pos > maximum_pos + 20))
                    System.out.println("AOF Reduzieren");
                else if (minimum_pos > maximum_pos + 10 && maximum_pos > 0 && nulldurchgang_pos > maximum_pos + 10 && nulldurchgang_pos < minimum_pos - 1 && abs(minimum) > 60)
                    System.out.println("AOF Verstaerken");
                else
                    System.out.println("keine Aussage");
                measure_count = 0;
            }
        }
        input_old = input_filter;
        in_old = in;
    }

    /**
     * Both arrays need at least SAMPLES elements; y is negated before it reaches getDelay, which
     * keeps its trigger state across calls.
     */
    public void do_kkf(int x[], int y[])
    {
        for (int i = 0; i < SAMPLES; i++)
        {
            kkf[i] = getDelay(x[i], -y[i]);
        }
    }

    /**
     * Smooths x with akt = (5 * previous + x[i]) / 6 from kkf_startval on, and triggers on a
     * smoothed drop of more than 5 per step. It then follows the minimum until akt rises and
     * ignores samples up to the mirror point trigger + 2 * (minimum - trigger); for example, a
     * trigger at 10 and a minimum at 30 give 50. It then follows the maximum until akt falls, and
     * state 2 ends the search.
     */
    public void do_analyse(int x[])
    {
        erstes_minimum_pos = 0;
        erstes_minimum_level = 0;
        erstes_maximum_pos = 0;
        erstes_maximum_level = 0;
        int state = 0;
        boolean triggered = false;
        int x_old;
        // The filter is seeded from x[0] even when the loop starts later, at kkf_startval.
        x_old = x[0];
        int minimum = 0;
        int maximum = 0;
        int min_start_pos = 0;
        trigger_pos = 0;

        for (int i = kkf_startval; i < SAMPLES; i++)
        {
            int akt = (x_old * 5 + x[i]) / 6;
            if (!triggered)     // trigger for start of minimum
            {
                // For example, a previous value of 60 and a sample of 0 give (300 + 0) / 6 = 50, a
                // drop of 10, which triggers.
                if (akt - x_old < -5)
                {
                    triggered = true;
                    trigger_pos = i;
                    trigger_level = akt;
                    minimum = akt;
                }
            }
            else    // search minimum, then maximum
            {
                switch (state)
                {
                    case 0:
                        if (akt > minimum)
                        {
                            erstes_minimum_pos = i - 6;
                            erstes_minimum_level = x_old;
                            state = 1;
                            min_start_pos = trigger_pos + 2 * (erstes_minimum_pos - trigger_pos);
                            // Starting 20 below the minimum makes the first samples after the
                            // mirror point count as rising.
                            maximum = minimum - 20;
                        }
                        else
                            minimum = akt;
                        break;
                    case 1:
                        if (i > min_start_pos)
                        {
                            if (akt < maximum)
                            {
                                erstes_maximum_pos = i - 6;
                                erstes_maximum_level = x_old;
                                state = 2;
                            }
                            else
                                maximum = akt;
                        }
                }
            }
            x_old = akt;
        }
    }

    /**
     * Draws near-white stripes 10 samples wide every 20 samples, then each of the first six
     * channels scaled on its own and labelled with its norm_max. It finishes with the centre line
     * and border, runs do_analyse on values2, and draws the edit-mode overlay last so that it
     * stays on top.
     */
    public void paint(Graphics g)
    {
        super.paint(g);
        Dimension d = getSize();
        for (int i = 0; i < values1.length; i += 20)
        {
            g.setColor(Color.decode("#F8F8F8"));
            g.fillRect(i * d.width / SAMPLES, 0, 10 * d.width / SAMPLES, d.height);
        }
        int[] r;
        int y, y1;
        r = normalisieren(values1);
        y = r[0];
        y1 = y;
        for (int i = 0; i < r.length; i++)
        {
            g.setColor(Color.red);
            y1 = r[i];
            // A scaled value of 1900 at height 400 lands at 200 - 1900 * 400 / 4000 = 10, so peaks
            // stay just inside the border; the first segment is flat, from r[0] to r[0].
            g.drawLine(i * d.width / SAMPLES, d.height / 2 - y * d.height / 4000, (i + 1) * d.width / SAMPLES, d.height / 2 - y1 * d.height / 4000);
            y = y1;
        }
        g.drawString("max=" + norm_max + " heck_in", 30, 100);
        r = normalisieren(values2);
        y = r[0];
        y1 = y;
        for (int i = 0; i < r.length; i++)
        {
            g.setColor(Color.green);
            y1 = r[i];
            g.drawLine(i * d.width / SAMPLES, d.height / 2 - y * d.height / 4000, (i + 1) * d.width / SAMPLES, d.height / 2 - y1 * d.height / 4000);
            y = y1;
        }
        g.drawString("max=" + norm_max + " roll_sensor", 30, 120);
        y = r[0];
        y1 = y;
        r = normalisieren(values3);
        y = r[0];
        y1 = y;
        for (int i = 0; i < r.length; i++)
        {
            g.setColor(Color.blue);
            y1 = r[i];
            g.drawLine(i * d.width / SAMPLES, d.height / 2 - y * d.height / 4000, (i + 1) * d.width / SAMPLES, d.height / 2 - y1 * d.height / 4000);
            y = y1;
        }
        g.drawString("max=" + norm_max + " nick_sensor", 30, 140);
        y = r[0];
        y1 = y;
        r = normalisieren(values4);
        y = r[0];
        y1 = y;
        for (int i = 0; i < r.length; i++)
        {
            g.setColor(Color.magenta);
            y1 = r[i];
            g.drawLine(i * d.width / SAMPLES, d.height / 2 - y * d.height / 4000, (i + 1) * d.width / SAMPLES, d.height / 2 - y1 * d.height / 4000);
            y = y1;
        }
        g.drawString("max=" + norm_max + " roll_integrator", 30, 160);
        y = r[0];
        y1 = y;
        r = normalisieren(values5);
        y = r[0];
        y1 = y;
        for (int i = 0; i < r.length; i++)
        {
            g.setColor(Color.PINK);
            y1 = r[i];
            g.drawLine(i * d.width / SAMPLES, d.height / 2 - y * d.height / 4000, (i + 1) * d.width / SAMPLES, d.height / 2 - y1 * d.height / 4000);
            y = y1;
        }
        g.drawString("max=" + norm_max + " nick_integrator", 30, 180);
        y = r[0];
        y1 = y;
        r = normalisieren(values6);
        y = r[0];
        y1 = y;
        for (int i = 0; i < r.length; i++)
        {
            g.setColor(Color.ORANGE);
            y1 = r[i];
            g.drawLine(i * d.width / SAMPLES, d.height / 2 - y * d.height / 4000, (i + 1) * d.width / SAMPLES, d.height / 2 - y1 * d.height / 4000);
            y = y1;
        }
        g.drawString("max=" + norm_max + " Winkel", 30, 200);
        y = r[0];
        y1 = y;
        g.setColor(Color.lightGray);
        g.drawLine(0, d.height / 2, d.width - 1, d.height / 2);
        g.setColor(Color.darkGray);
        g.drawRect(0, 0, d.width - 1, d.height - 1);
        do_analyse(values2);
        if (edit_mode)
        {
            if (selected)
                g.setColor(Color.blue);
            else
                g.setColor(Color.gray);
            g.drawRect(0, 0, d.width - 1, d.height - 1);
            g.fillRect(d.width - 30, d.height - 15, 30, 15);
        }
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
        repaint();
    }

    /**
     * In edit mode the mouse listeners are removed, so moving the pointer does not shift the
     * analysis start and a click does not open a file.
     */
    public void setEditMode(boolean edit_mode)
    {
        if (edit_mode)
        {
            removeMouseListener(mousePressListener);
            removeMouseMotionListener(mouseMotionListener);
        }
        else
        {
            addMouseListener(mousePressListener);
            addMouseMotionListener(mouseMotionListener);
        }
        this.edit_mode = edit_mode;
        repaint();
    }

    /**
     * The path is resolved against CMainClass.home_path; only the relative path is kept for
     * getUiImage, and getXML does not write it.
     */
    public void setUiImage(String path)
    {
        this.path = path;
        setIcon(new ImageIcon(CMainClass.home_path + File.separator + path));
        repaint();
    }

    public String getUiImage()
    {
        return (path);
    }

    /**
     * getLocationOnScreen requires the component to be showing; the dialog opens 100 pixels right
     * of and 30 above its corner.
     */
    public void callUiEditor()
    {
        CUiObjectEinstellungenDialog dlg = new CUiObjectEinstellungenDialog((JFrame) getRootPane().getParent(), this);
        Point p = getLocationOnScreen();
        dlg.setLocation(p.x + 100, p.y - 30);
        dlg.setVisible(true);
    }

    public void callParameterEditor()
    {
    }

    /**
     * Stopping the timer prevents further idle ticks and automatic saves after removal.
     */
    public void willDeleteObject()
    {
        timer.stop();
        CParameter.cleanupListenersForId(myId);
    }

    public IXMLElement getXML()
    {
        IXMLElement XMLUi = new XMLElement("UI_OBJECT");

        XMLUi.setAttribute("Type", "Transient");
        IXMLElement XMLPosition = new XMLElement("POSITION");
        XMLPosition.setAttribute("x", "" + getBounds().x);
        XMLPosition.setAttribute("y", "" + getBounds().y);
        XMLPosition.setAttribute("Width", "" + getBounds().width);
        XMLPosition.setAttribute("Height", "" + getBounds().height);
        IXMLElement XMLColor = new XMLElement("COLOR");
        // getRGB packs alpha in the top byte, so for an opaque colour the eight hex digits lose
        // their first two; white gives ffffffff, then #ffffff.
        XMLColor.setAttribute("rgb", "#" + (Integer.toHexString(getBackground().getRGB()).substring(2)));
        XMLColor.setAttribute("f_rgb", "#" + (Integer.toHexString(getForeground().getRGB()).substring(2)));
        XMLUi.addChild(XMLColor);
        IXMLElement XMLSettings = new XMLElement("SETTINGS");
        XMLUi.addChild(XMLSettings);
        XMLUi.addChild(XMLPosition);
        return (XMLUi);
    }

    /**
     * Each section has its own try, so an exception in one, such as a missing child element,
     * leaves the current bounds or colours and still lets the other section apply.
     */
    public void setXML(IXMLElement xml)
    {
        try
        {
            IXMLElement XMLPosition = xml.getFirstChildNamed("POSITION");
            setBounds(XMLPosition.getAttribute("x", 0), XMLPosition.getAttribute("y", 0), XMLPosition.getAttribute("Width", 100), XMLPosition.getAttribute("Height", 100));
        }
        catch (Exception e)
        {
        }
        try
        {
            IXMLElement XMLColor = xml.getFirstChildNamed("COLOR");
            if (XMLColor.hasAttribute("rgb"))
                setBackground(Color.decode(XMLColor.getAttribute("rgb", "#000000")));
            if (XMLColor.hasAttribute("f_rgb"))
                setForeground(Color.decode(XMLColor.getAttribute("f_rgb", "#000000")));
        }
        catch (Exception e)
        {
        }
    }

    public void newValue(float fvalue)
    {
    }

    /**
     * Timer ticks since the last value for id 130; it starts at 10.
     */
    int idle = 10;

    /**
     * Routes each value by parameter id into its channel at pos. Values for 133 to 139 share the
     * slot of 132 only if they arrive before it, since 132 advances pos.
     */
    public void newValue(CAdjustment adjustment)
    {
        int parameterNumber = adjustment.getParameter();
        switch (parameterNumber)
        {
            case 130:
                // After at least 40 ticks (about 4 s) without data, a new burst starts writing
                // from sample 0.
                if (idle >= 40)
                {
                    for (int i = 0; i < SAMPLES; i++)
                    {
                    }
                    pos = 0;
                }
                idle = 0;
                values1[pos] = adjustment.getValue();
                break;
            case 131:
                values2[pos] = adjustment.getValue();
                break;
            case 132:
                values3[pos] = adjustment.getValue();
                pos++;
                break;
            case 133:
                values4[pos] = adjustment.getValue();
                break;
            case 134:
                values5[pos] = adjustment.getValue();
                break;
            case 135:
                values6[pos] = adjustment.getValue();
                break;
            case 136:
                values7[pos] = adjustment.getValue();
                break;
            case 137:
                values8[pos] = adjustment.getValue();
                break;
            case 138:
                values9[pos] = adjustment.getValue();
                break;
            case 139:
                values10[pos] = adjustment.getValue();
                break;
        }
        repaint();
        // The wrap follows the increment in the same call, so pos never reaches SAMPLES when the
        // next write happens; for example, 219 becomes 220 and then 0.
        pos %= values1.length;
    }

    /**
     * Writes all SAMPLES rows, whether or not the current recording filled them.
     */
    public void save()
    {
        IXMLElement XMLSave = new XMLElement("DATA");
        for (int i = 0; i < SAMPLES; i++)
        {
            IXMLElement XMLRow = new XMLElement("ROW");
            XMLRow.setAttribute("C1", values1[i] + "");
            XMLRow.setAttribute("C2", values2[i] + "");
            XMLRow.setAttribute("C3", values3[i] + "");
            XMLRow.setAttribute("C4", values4[i] + "");
            XMLRow.setAttribute("C5", values5[i] + "");
            XMLRow.setAttribute("C6", values6[i] + "");
            XMLRow.setAttribute("C7", values7[i] + "");
            XMLRow.setAttribute("C8", values8[i] + "");
            XMLRow.setAttribute("C9", values9[i] + "");
            XMLRow.setAttribute("C10", values10[i] + "");
            XMLSave.addChild(XMLRow);
        }
        try
        {
            // The file name is made unique by epoch milliseconds, relative to the working
            // directory. Write errors are printed.
            CXMLHelper.saveXML(new File("transient/tr_" + (new Date().getTime()) + ".xml"), XMLSave);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Remembered between load calls so that the chooser reopens in the last folder; it starts at
     * transient, relative to the working directory.
     */
    File current_dir = new File("transient");

    /**
     * Rows beyond SAMPLES are ignored, samples past the last row keep their old values, and
     * missing attributes become 0. pos is not reset. On an error the arrays may already be partly
     * overwritten.
     */
    public void load()
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory(current_dir);
        int returnVal = chooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            current_dir = chooser.getCurrentDirectory();
            try
            {
                IXMLElement XMLLoad = CXMLHelper.loadXML(chooser.getSelectedFile());
                for (int i = 0; i < XMLLoad.getChildrenCount() && i < SAMPLES; i++)
                {
                    IXMLElement XMLRow = XMLLoad.getChildAtIndex(i);
                    values1[i] = XMLRow.getAttribute("C1", 0);
                    values2[i] = XMLRow.getAttribute("C2", 0);
                    values3[i] = XMLRow.getAttribute("C3", 0);
                    values4[i] = XMLRow.getAttribute("C4", 0);
                    values5[i] = XMLRow.getAttribute("C5", 0);
                    values6[i] = XMLRow.getAttribute("C6", 0);
                    values7[i] = XMLRow.getAttribute("C7", 0);
                    values8[i] = XMLRow.getAttribute("C8", 0);
                    values9[i] = XMLRow.getAttribute("C9", 0);
                    values10[i] = XMLRow.getAttribute("C10", 0);
                }
                repaint();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * idle keeps counting past 80, so each quiet period of 8 s after the last id-130 value saves
     * once. Because idle starts at 10, the first save happens 7 s after creation even without
     * data.
     */
    public void actionPerformed(ActionEvent e)
    {
        idle++;
        if (idle == 80)
        {
            pos = 0;
            System.out.println("Save Graph");
            save();
        }
    }
}
