package com.evnetor.swingontabletpc;

import java.awt.AWTEvent;
import java.awt.AWTKeyStroke;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;

class JTextComponentFloatingTipEnabler implements AWTEventListener
{
    /**
     * Stays null unless init found a supported platform; eventDispatched goes through it and only
     * runs once it has been created.
     */
    private static JTextComponentFloatingTipEnabler SINGLETON =  null;
    private JTextComponent   swingTextComponent_;
    private Container        commonAncestor_;
    private TextField        hidden_;
    private HiddenFieldListener hiddenFieldListener_;

    private SwingComponentListener swingComponentListener_;

    private Runnable uponFocusRunnable_ = null;

    /**
     * The four kinds of focus traversal key sets that are checked for
     * a focus change.
     */
    private static final int[] FOCUS_CHANGE_TYPES = new int[]
                                                    {
        KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
        KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
        KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS,
        KeyboardFocusManager.DOWN_CYCLE_TRAVERSAL_KEYS
                                                    };

    /**
     * The singleton is only created on a Sun JVM of 1.2 or later on a Windows Tablet PC; elsewhere
     * no listener is installed and the class does nothing.
     */
    static void init() {
        if (SwingOnTabletPc.isJava12OrLater() &&
            SwingOnTabletPc.isWindows() &&
            SwingOnTabletPc.isSunJvm() &&
            SwingOnTabletPc.isTabletPc()) {
            SINGLETON = new JTextComponentFloatingTipEnabler();
        }
    }


    private JTextComponentFloatingTipEnabler()
    {
        //the hidden native field is kept tiny (1x1 dimensions)
        hidden_ = new TextField("");
        // Traversal keys must reach the key listener as plain key events so handleAsFocusChange
        // can map them onto the Swing component's own traversal keys.
        hidden_.setFocusTraversalKeysEnabled(false);
        // Stays unfocusable until a Swing text component gains the focus; focusGained makes it
        // focusable then.
        hidden_.setFocusable(false);


        hiddenFieldListener_ = new HiddenFieldListener();
        swingComponentListener_ = new SwingComponentListener();

        hidden_.addComponentListener(hiddenFieldListener_);
        hidden_.addFocusListener(hiddenFieldListener_);
        hidden_.addKeyListener(hiddenFieldListener_);

        //listen to all focus events; those of swing text components are
        //forwarded to the swing component listener
        Toolkit.getDefaultToolkit().addAWTEventListener(this,AWTEvent.FOCUS_EVENT_MASK);
    }

    /**
     * AWTEventListener - forward to swing component
     */
    public void eventDispatched(AWTEvent event)
    {
        //only focus events of swing text components are passed on
        FocusEvent fe = (FocusEvent)event;

        // Focus changes of the hidden AWT TextField are not JTextComponent events and are handled
        // by HiddenFieldListener instead.
        if (fe.getComponent() instanceof JTextComponent) {
            if (event.getID() == FocusEvent.FOCUS_GAINED) {
                SINGLETON.swingComponentListener_.focusGained(fe);
            }
            else if (event.getID() == FocusEvent.FOCUS_LOST) {
                SINGLETON.swingComponentListener_.focusLost(fe);
            }
        }
    }


    /**
     * Listens for events in the invisible native textfield
     */
    private class HiddenFieldListener extends ComponentAdapter
        implements FocusListener, KeyListener
    {
        /**
         * ComponentListener - make sure our invisible native field stays
         * at its minimum size.  This is a safety precussion.
         */
        public void componentResized(ComponentEvent arg0)
        {
            Dimension d = hidden_.getSize();
            // Any size other than 1x1 is reset, even if the layout manager of the ancestor resizes
            // the field.
            if (d.width != 1 || d.height != 1) {
                hidden_.setSize(1,1);
            }
        }

        /**
         * FocusListener - when we gain focus we can start feeding events
         * to the swing component
         */
        public void focusGained(FocusEvent event)
        {
            //be paranoid not null
            JTextComponent stc = swingTextComponent_;
            if (stc == null) {
                return;
            }

            //start listening to the swing component
            stc.getDocument().addDocumentListener(swingComponentListener_);
            stc.addCaretListener(swingComponentListener_);

            //keep the swing caret and selection visible while the
            //native field has the focus
            stc.setFocusable(false);
            Caret c = stc.getCaret();
            c.setVisible(true);
            c.setSelectionVisible(true);
        }

        /**
         * FocusListener - when we lose focus we should also pass the event
         * onto the swing component and retract our invisible native peer
         */
        public void focusLost(final FocusEvent e)
        {
            //be paranoid not null
            final JTextComponent stc = swingTextComponent_;
            if (stc == null) {
                return;
            }

            //no longer talking to the swing component
            swingTextComponent_ = null;
            commonAncestor_     = null;
            hidden_.setFocusable(false);

            //no more document updates coming in
            //from the swing peer
            stc.getDocument().removeDocumentListener(swingComponentListener_);
            stc.removeCaretListener(swingComponentListener_);

            //pass the focus lost event on to the swing component
            if (e.getOppositeComponent() != stc) {
                simulateEvent (e, stc);
            }
            // Restored only after the focus lost event is dispatched, so the component stays
            // unfocusable while it handles that event.
            stc.setFocusable(true);

            //retract our hidden field until focus with a textfield again
            hidden_.setVisible(false);
        }


        //pass on the key events as if from the swing component
        public void keyPressed(KeyEvent e) {processKeyEvent(e);}
        public void keyReleased(KeyEvent e) {processKeyEvent(e);}
        public void keyTyped(KeyEvent e) {processKeyEvent(e);}

        private void processKeyEvent(KeyEvent e)
        {
            //be paranoid not null
            JTextComponent stc = swingTextComponent_;
            if (stc == null) {
                return;
            }

            if (!handleAsFocusChange (e, stc)) {
                simulateEvent(e, stc);
            }
        }

        /**
         * Detects if this key event should be used to effect a focus change.
         * If it matches one of the focus traversal key-strokes of the swing
         * component, a runnable performing the matching transfer is scheduled
         * and the swing component requests the focus.
         */
        private boolean handleAsFocusChange(KeyEvent e, final JTextComponent stc)
        {
            for (int i = 0; i < FOCUS_CHANGE_TYPES.length; i++) {
                final int focus_change_type = FOCUS_CHANGE_TYPES[i];
                if (matches (e, focus_change_type, stc)) {
                    scheduleFocusChange(focus_change_type, stc);
                    // Consumed so the traversal key is not also delivered as text to the Swing
                    // component.
                    e.consume();
                    return true;
                }
            }

            return false;
        }

        private boolean matches(KeyEvent e, int focus_change_type, JTextComponent stc)
        {
            Set key_strokes = stc.getFocusTraversalKeys(focus_change_type);
            Iterator iter = key_strokes.iterator();
            while (iter.hasNext()) {
                AWTKeyStroke ks = (AWTKeyStroke)iter.next();
                if (ks.getKeyEventType() != e.getID() ||
                        ks.getKeyCode()      != e.getKeyCode()) {
                    continue;
                }
                if (KeyEvent.getKeyModifiersText(ks.getModifiers()).equals(
                                KeyEvent.getKeyModifiersText(e.getModifiers()))) {
                    return true;
                }
            }

            return false;
        }

        private void scheduleFocusChange(final int focus_change_type, final JTextComponent stc)
        {
            //run once the swing component has regained the focus
            uponFocusRunnable_ = new Runnable() {
                public void run()
                {
                    switch (focus_change_type) {
                        case KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS:
                            stc.transferFocus();
                            break;
                        case KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS:
                            stc.transferFocusBackward();
                            break;
                        case KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS:
                            stc.transferFocusUpCycle();
                            break;
                        case KeyboardFocusManager.DOWN_CYCLE_TRAVERSAL_KEYS:
                            stc.transferFocusDownCycle();
                            break;
                    }
                }
            };
            // The component was made unfocusable while the hidden field had the focus, so it must
            // be focusable again before it can request the focus.
            stc.setFocusable(true);
            // Focus comes back to the Swing component first because the traversal methods work
            // from the component that holds the focus; the scheduled runnable then moves it on.
            stc.requestFocus();
        }
    }

    private class SwingComponentListener extends FocusAdapter
        implements DocumentListener, CaretListener
    {
        /**
         * FocusListener - when the swing component is about to gain focus, we want to
         * replace it with a native field to generate the expected popup
         */
        public void focusGained(FocusEvent event)
        {
            //if taking focus is just a response to a requestFocus
            //of our own then just run the scheduled focus change
            Runnable upon_focus_runnable = uponFocusRunnable_;
            // Cleared before use, so a scheduled focus change runs at most once and the next real
            // focus gain again swaps in the hidden field.
            uponFocusRunnable_ = null;
            if (upon_focus_runnable != null) {
                // The transfer runs later on the event thread, after this focus gained
                // notification has finished, so the traversal starts from the Swing component that
                // now owns the focus.
                SwingUtilities.invokeLater(upon_focus_runnable);
                return;
            }

            JTextComponent stc = (JTextComponent)event.getComponent();

            //give up if the hidden field can't be placed
            if (!addNativeTextFieldToCommonAncestorOf(stc)) {
                return;
            }

            //from now on we start tracking the swing component by its native
            //peer
            swingTextComponent_ = stc;

            //copy text, caret and selection into the hidden field
            pushSwingToNative(stc, hidden_);

            // The field sits at the caret so the input panel pops up next to the insertion point.
            positionNativeRelativeToSwingCaret(stc, hidden_, commonAncestor_);

            //finally make ourselves visible and then request the focus
            hidden_.setVisible(true);
            hidden_.setFocusable(true);
            //keep traversal keys off so they arrive as key events
            hidden_.setFocusTraversalKeysEnabled(false);
            // requestFocusInWindow leads to HiddenFieldListener.focusGained, which attaches the
            // document and caret listeners.
            hidden_.requestFocusInWindow();
        }

        /**
         * FocusListener - when the swing component loses focus, any pending
         * focus change is dropped.
         */
        public void focusLost(FocusEvent e)
        {
            // A focus change scheduled for this component is dropped if the component loses the
            // focus before it runs.
            uponFocusRunnable_ = null;
        }

        private boolean addNativeTextFieldToCommonAncestorOf(JTextComponent stc)
        {
            commonAncestor_ = null;

            JRootPane rp = stc.getRootPane();
            if (rp != null) {
                //add to the layered pane of the root pane
                JLayeredPane lp = rp.getLayeredPane();
                // Added only once per layered pane; the field is reused across every text
                // component under the same root pane.
                if (lp != hidden_.getParent()) {
                    lp.add(hidden_, JLayeredPane.DEFAULT_LAYER);
                    // Kept behind the other components in its layer so the 1x1 field is covered by
                    // the visible UI.
                    lp.moveToBack(hidden_);
                }
                //remember where our hidden field lives
                commonAncestor_ = lp;

            }
            //no root pane, add to the first parent that isn't a viewport or scroll pane
            else {
                Container stc_parent = stc.getParent();
                // Viewports and scroll panes size and place their child themselves, so the field
                // goes into the first ancestor above them.
                while (stc_parent != null &&
                        (stc_parent instanceof JViewport ||
                                stc_parent instanceof JScrollPane)) {
                    stc_parent = stc_parent.getParent();
                }

                if (stc_parent != null) {
                    if (stc_parent != hidden_.getParent()) {
                        stc_parent.add(hidden_);
                    }
                    commonAncestor_ = stc_parent;
                }
            }

            //did it all work out?
            if (commonAncestor_ != null) {
                return true;
            }
            else {
                return false;
            }
        }

        private void pushSwingDocChangesToNative(DocumentEvent e)
        {
            //be paranoid not null
            JTextComponent stc = swingTextComponent_;
            if (stc == null) {
                return;
            }

            //only track changes of the tracked component's document
            if (stc.getDocument() == e.getDocument()) {
                pushSwingToNative(stc, hidden_);
            }
        }

        /**
         * DocumentListener - we count on this to keep our invisible field up to
         * date
         */
        public void changedUpdate(DocumentEvent e) {pushSwingDocChangesToNative(e);}
        public void insertUpdate(DocumentEvent e){pushSwingDocChangesToNative(e);}
        public void removeUpdate(DocumentEvent e){pushSwingDocChangesToNative(e);}

        /**
         * CaretListener, update the native peer every time the caret shifts
         */
        public void caretUpdate(CaretEvent e)
        {
            //be paranoid not null
            JTextComponent stc = swingTextComponent_;
            if (stc == null) {
                return;
            }

            //if the tracked component's caret moved, update and reposition
            //the hidden field
            if (stc == e.getSource()) {
                pushSwingToNative(stc, hidden_);
                positionNativeRelativeToSwingCaret(stc, hidden_, commonAncestor_);
            }
        }
    }


    /**
     * guards against re-entrant state transfer from the swing component
     * to the native field
     */
    private static boolean transferringState__ = false;
    static void pushSwingToNative(JTextComponent s, TextComponent n)
    {
        if (transferringState__) {
            return;
        }

        try {
            transferringState__ = true;
            n.setText(s.getText());
            // Text goes first because the caret and selection positions are only meaningful in the
            // new text.
            n.setCaretPosition(s.getCaretPosition());
            n.setSelectionStart(s.getSelectionStart());
            n.setSelectionEnd(s.getSelectionEnd());
        }
        finally {
            // Reset in finally so an exception during the copy cannot leave further updates
            // blocked for good.
            transferringState__ = false;
        }
    }

    static void positionNativeRelativeToSwingCaret(JTextComponent s, TextComponent n, Container common_parent)
    {
        try {
            // The caret rectangle is in the Swing component's coordinates and is converted into
            // those of the ancestor that holds the field.
            Rectangle swing_caret_position = s.modelToView(s.getCaretPosition());
            Point native_location = SwingUtilities.convertPoint (
                    s,
                    swing_caret_position.x,
                    swing_caret_position.y,
                    common_parent);
            // Only the location follows the caret; the size is always kept at 1x1.
            n.setBounds(native_location.x, native_location.y, 1, 1);
        }
        catch (BadLocationException ex) {
            // When the caret offset has no view, the field stays where it was.
            ex.printStackTrace();
        }
    }




    //********************************************
    // Low Level Event Simulator
    //********************************************

    /**
     * set the field AWTEvent.focusManagerIsDispatching on focus events,
     * then dispatch the event to the component
     */
    private static void simulateEvent(AWTEvent event, Component component) {
        try {
            if (event instanceof FocusEvent) {
                // Focus events are marked as if the keyboard focus manager dispatched them, by
                // setting the private AWTEvent field through reflection, so the forwarded focus
                // lost event is handled by the Swing component like a real one.
                Field field = AWTEvent.class.getDeclaredField("focusManagerIsDispatching");
                field.setAccessible(true);
                field.set(event, Boolean.TRUE);
            }
            // Key events reuse the event from the hidden field, so Swing sees them arriving with
            // the native field still set as their source.
            component.dispatchEvent(event);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
}
    }
}
