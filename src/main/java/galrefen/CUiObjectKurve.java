/*
 * Shows a 17-point curve, each point drawn as a square, whose points are linked to 17 consecutive
 * parameter IDs beginning at start_parameter, and lets the user edit it with the mouse or with
 * preset and transform commands from a popup menu. Edits change only the werte array. A 500 ms
 * timer sends a point to CParameter.adjustParameter only after the whole curve has stayed
 * unchanged for one full tick. Parameter changes coming from other sources update all three value
 * arrays through newValue, so they are not sent back. Edit mode removes the mouse listeners and
 * stops the timer, and setXML restores position, colour and start parameter and then subscribes.
 */
package galrefen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.Timer;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/**
 * Curve values for the 17 points are kept in three parallel arrays, indexed from 0 to 16, where
 * index i belongs to parameter start_parameter + i.
 */
public class CUiObjectKurve extends JLabel implements UiObject, ValueChangeListener, ActionListener, IUiObjectEinstellungenValue {

    private boolean selected = false;
    private boolean edit_mode = false;

    private int myId;

    /**
     * Current curve as shown and edited, clamped to -127..127 by most edit paths.
     */
    private int werte[] = new int[17];
    /**
     * Snapshot of werte taken at the previous timer tick, used to tell whether the user is still
     * editing.
     */
    private int store_werte[] = new int[17];
    /**
     * Values last sent to, or received from, the parameters, so only points that differ are sent.
     */
    private int last_sent_werte[] = new int[17];

    MouseAdapter mouseAdapter;
    MouseMotionListener mouseMotionListener;

    /**
     * Index of the point chosen by the last mouse press, or -1 when the press fell outside 0..16;
     * dragging edits only this point.
     */
    int cursor = -1;
    /**
     * First of the 17 parameter IDs; setXML or setUiValue can change it.
     */
    private int start_parameter = 240;

    private Timer timer;


    @SuppressWarnings("LeakingThisInConstructor")
    public CUiObjectKurve() {
                super();
                this.setOpaque(true);
                this.setBounds(10, 10, 100, 100);
                this.setBackground(Color.white);
                // The ID comes from a counter shared with CUiObjectParameter, so every UI object
                // gets its own ID; it tags outgoing adjustments and listener registrations.
                myId = ++CUiObjectParameter.id_count;

                mouseAdapter = new MouseAdapter() {
                    @Override
                    public void mousePressed(java.awt.event.MouseEvent e) {
                        panel_mousePressed(e);
                    }
                };

                mouseMotionListener = new MouseMotionListener() {
                    public void mouseDragged(java.awt.event.MouseEvent e) {
                        panel_mouseDragged(e);
                    }
                    public void mouseMoved(java.awt.event.MouseEvent e) {

                    }
                };

                // Every 500 ms this timer calls actionPerformed, which sends settled changes.
                timer = new Timer(500, this);

                // Starts in run mode: the mouse listeners are attached and the timer is running.
                stop_edit();

    }

    public void subscribe_parameters(){

        // A missing parameter leaves its slot in all three arrays unchanged. Filling all three
        // arrays with the same value means the timer finds nothing pending and sends nothing back.
        for (int i=0;i<17;i++){
            CParameter p = CParameter.getParameterFromId(start_parameter+i);
            if (p != null){
                p.addChangeListener(this, myId);
                werte[i] = p.value;
                store_werte[i] = p.value;
                last_sent_werte[i] = p.value;
            }
        }
    }

    @Override
    public void paintComponent(Graphics g){
        Graphics2D g2 = (Graphics2D) g;

        // The layout is a 30 px label column on the left and a 15 px label strip at the bottom,
        // with the plot in the rest. The same arithmetic is repeated in both mouse handlers, so a
        // change here must be made there too.
        int w=this.getBounds().width;
        int h=this.getBounds().height;

        g2.setColor(Color.white);
        g2.fillRect(0, 0, w, h);
        
        g2.setColor(Color.lightGray);
        g2.fillRect(0, 0, 30, h);
        g2.fillRect(0, h-15, w, 15);
        int yn = (h-15)/2;
        int xn = (w-30)/2+30;
        // x_scale is whole pixels per point step. y_scale is in hundredths of a pixel per value
        // unit, so 256 units fill the plot height. Example with a 100x100 label: yn=42, xn=65,
        // x_scale=4, y_scale=8500/256=33.
        int x_scale = (w-30)/17;
        int y_scale = (h-15)*100/256;
        
        g2.setColor(Color.decode("#F0F0F0"));
        // Grid lines at values ±96 and at ±6 point steps from the centre; the labels drawn below
        // mark them -100 and 100.
        g2.drawLine(30, yn+96*y_scale/100, w, yn+96*y_scale/100);
        g2.drawLine(30, yn-96*y_scale/100, w, yn-96*y_scale/100);
        
        g2.drawLine(xn+6*x_scale, 0, xn+6*x_scale, h-15);
        g2.drawLine(xn-6*x_scale, 0, xn-6*x_scale, h-15);

        g.setColor(Color.darkGray);
        g2.drawString("-100", 5, yn+5+96*y_scale/100);
        g2.drawString("0", 5, yn+5);
        g2.drawString("100", 5, yn+5-96*y_scale/100);
        
        g2.drawString("100", xn-10+6*x_scale, h-5);
        g2.drawString("0", xn-5, h-5);
        g2.drawString("-100", xn-10-6*x_scale, h-5);

        //x-Achse = Null-Linie
        g2.drawLine(30, yn, w, yn);
        
        //y-Achse = Mittellinie
        g2.drawLine(xn, 0, xn, h-15);
        
        // The icon at the bottom left marks the area that opens the popup in panel_mousePressed.
        ImageIcon img = new ImageIcon(CMainClass.class.getResource("openFile.png"));
        g2.drawImage(img.getImage(), 2, h-20, this);

        int last_x=0;
        int last_y=0;
        for (int i=0;i<17;i++){
            if (i==cursor)
                g2.setColor(Color.RED);
            else
                g2.setColor(Color.BLUE);

            // Point 8 lies on the centre line. Example with the 100x100 sizes above: point 0 is at
            // x=33, and a value of 127 gives y=42-127*33/100=1, near the top edge.
            int x = xn+x_scale*(i-8);
            int y = yn-werte[i]*y_scale/100;
            g2.fillRect(x-3, y-3, 6, 6);

            // The colour is reset before the line is drawn, so the connecting lines stay blue even
            // next to the red selected point.
            g2.setColor(Color.BLUE);
            if (i>0)
                g2.drawLine(last_x, last_y, x, y);
            last_x=x;
            last_y=y;
        }
    }


    public void panel_mouseDragged(java.awt.event.MouseEvent e) {
        int mouse_click_x=e.getX();
        int mouse_click_y=e.getY();

        int w=this.getBounds().width;
        int h=this.getBounds().height;

        int yn = (h-15)/2;
        int xn = (w-30)/2+30;
        int x_scale = (w-30)/17;
        int y_scale = (h-15)*100/256;

        // This reverses the value-to-pixel mapping in paintComponent. Example with yn=42 and
        // y_scale=33: dragging to y=1 gives 41*100/33=124. The result is clamped to -127..127.
        int val = (yn-mouse_click_y)*100/y_scale;
        if (val<-127)
            val=-127;
        if (val>127)
            val=127;
        // Only the point chosen by the last press changes; a press outside the points leaves
        // cursor at -1, so a drag does nothing.
        if (cursor>=0 && cursor<17){
            werte[cursor] = val;
            repaint();
        }
    }

    /**
     * Builds a point-symmetric curve from the middle outwards. Each step i blends the linear value
     * i*16 with table[i], where prozent=0 gives linear and prozent=100 gives the table. Index 8 is
     * written twice when i=0, and the second write, -val, is the one that stays. This changes only
     * werte; the timer sends it.
     */
    public void calc_neg_expo(int prozent){
        byte table[] = {0, 64, 96, 112, 120, 124, 126, 127, 127};
        for (int i=0;i<9;i++){
            int lin = i*16;
            int log = table[i];
            int val = lin+(log-lin)*prozent/100;
            werte[i+8] = val;
            werte[8-i] = -val;
        }
    }



    public void panel_mousePressed(java.awt.event.MouseEvent e) {
        int mouse_click_x=e.getX();
        int mouse_click_y=e.getY();

        int w=this.getBounds().width;
        int h=this.getBounds().height;

        int yn = (h-15)/2;
        int xn = (w-30)/2+30;
        int x_scale = (w-30)/17;
        int y_scale = (h-15)*100/256;

        
        // Rounds the click to the nearest point. Integer division truncates toward zero, so the
        // half step is subtracted on the left and added on the right. Example with xn=65 and
        // x_scale=4: x=58 gives (-7-2)/4=-2, so cursor=6; x=70 gives (5+2)/4=1, so cursor=9.
        if (mouse_click_x-xn<0)
            cursor = (mouse_click_x-xn-x_scale/2)/x_scale+8;
        else
            cursor = (mouse_click_x-xn+x_scale/2)/x_scale+8;

        if (cursor<0 || cursor>=17)
            cursor=-1;

        // The click area of the icon lies far left of the points, so a click there usually sets
        // cursor to -1 before the menu opens.
        repaint();

        //Klick auf das Symbol unten links öffnet Popup
        if (mouse_click_x<30 && mouse_click_y>h-20){

            //erzeugt Popupmenü start
            JPopupMenu pm = new JPopupMenu("Context popup");
            // Each preset replaces all 17 points in werte; the timer then sends the points that
            // changed.
            JMenuItem pmenuReset = new JMenuItem("Linear");
            pmenuReset.addActionListener(new ActionListener(){
                public void actionPerformed(java.awt.event.ActionEvent e){
                    byte table[] = {-127, -112,-96, -80, -64, -48, -32, -16, 0, 16, 32, 48, 64, 80, 96, 112, 127};
                    for (int i=0;i<17;i++)
                        werte[i]=table[i];
                    CUiObjectKurve.this.repaint();
                }
            });
            pm.add(pmenuReset);

            JMenuItem pmenuReset1 = new JMenuItem("Expo 100");
            pmenuReset1.addActionListener(new ActionListener(){
                public void actionPerformed(java.awt.event.ActionEvent e){
                    byte table[] = {-127, -64, -32, -16, -8, -4, -2, -1, 0, 1, 2, 4, 8, 16, 32, 64, 127};
                    for (int i=0;i<17;i++)
                        werte[i]=table[i];
                    CUiObjectKurve.this.repaint();
                }
            });
            pm.add(pmenuReset1);

            JMenuItem pmenuReset1a = new JMenuItem("Expo 50");
            pmenuReset1a.addActionListener(new ActionListener(){
                public void actionPerformed(java.awt.event.ActionEvent e){
                    byte table[] = {-127, -64, -32, -16, -8, -4, -2, -1, 0, 1, 2, 4, 8, 16, 32, 64, 127};
                    for (int i=0;i<17;i++)
                        werte[i]=(table[i]+(i-8)*16)/2;
                    CUiObjectKurve.this.repaint();
                }
            });
            pm.add(pmenuReset1a);

            JMenuItem pmenuReset1b = new JMenuItem("Expo 30");
            pmenuReset1b.addActionListener(new ActionListener(){
                public void actionPerformed(java.awt.event.ActionEvent e){
                    byte table[] = {-127, -96, -74, -58, -45, -33, -22, -11, 0, 11, 22, 33, 45, 58, 74, 96, 127};
                    for (int i=0;i<17;i++)
                        werte[i]=table[i];
                    CUiObjectKurve.this.repaint();
                }
            });
            pm.add(pmenuReset1b);

            JMenuItem pmenuReset1c = new JMenuItem("Expo 10");
            pmenuReset1c.addActionListener(new ActionListener(){
                public void actionPerformed(java.awt.event.ActionEvent e){
                    byte table[] = {-127, -64, -32, -16, -8, -4, -2, -1, 0, 1, 2, 4, 8, 16, 32, 64, 127};
                    for (int i=0;i<17;i++)
                        werte[i]=(table[i]+(i-8)*16*4)/5;
                    CUiObjectKurve.this.repaint();
                }
            });
            pm.add(pmenuReset1c);

            
            JMenuItem pmenuReset2 = new JMenuItem("Expo -100");
            pmenuReset2.addActionListener(new ActionListener(){
                public void actionPerformed(java.awt.event.ActionEvent e){
                    byte table[] = {-127, -127, -126, -124, -120, -112, -96, -64, 0, 64, 96, 112, 120, 124, 126, 127, 127};
                    for (int i=0;i<17;i++)
                        werte[i]=table[i];
                    CUiObjectKurve.this.repaint();
                }
            });
            pm.add(pmenuReset2);

            JMenuItem pmenuReset3 = new JMenuItem("Expo -50");
            pmenuReset3.addActionListener(new ActionListener(){
                public void actionPerformed(java.awt.event.ActionEvent e){
                    calc_neg_expo(50);
                    CUiObjectKurve.this.repaint();
                }
            });
            pm.add(pmenuReset3);

            JMenuItem pmenuReset30 = new JMenuItem("Expo -30");
            pmenuReset30.addActionListener(new ActionListener(){
                public void actionPerformed(java.awt.event.ActionEvent e){
                    calc_neg_expo(30);
                    CUiObjectKurve.this.repaint();
                }
            });
            pm.add(pmenuReset30);

            JMenuItem pmenuReset20 = new JMenuItem("Expo -20");
            pmenuReset20.addActionListener(new ActionListener(){
                public void actionPerformed(java.awt.event.ActionEvent e){
                    calc_neg_expo(20);
                    CUiObjectKurve.this.repaint();
                }
            });
            pm.add(pmenuReset20);

            JMenuItem pmenuReset10 = new JMenuItem("Expo -10");
            pmenuReset10.addActionListener(new ActionListener(){
                public void actionPerformed(java.awt.event.ActionEvent e){
                    calc_neg_expo(10);
                    CUiObjectKurve.this.repaint();
                }
            });
            pm.add(pmenuReset10);

            pm.addSeparator();

            JMenuItem pmenuShift1 = new JMenuItem("Shift left");
            pmenuShift1.addActionListener(new ActionListener(){
                public void actionPerformed(java.awt.event.ActionEvent e){
                    // Each point takes its right neighbour's value, and werte[16] keeps its value.
                    // The loop runs upward, so every source is read before it is overwritten.
                    for (int i=0;i<16;i++)
                        werte[i]=werte[i+1];
                    CUiObjectKurve.this.repaint();
                }
            });
            pm.add(pmenuShift1);

            JMenuItem pmenuShift2 = new JMenuItem("Shift right");
            pmenuShift2.addActionListener(new ActionListener(){
                public void actionPerformed(java.awt.event.ActionEvent e){
                    // The loop runs downward, so each value moves one step right before its slot
                    // is overwritten; werte[0] keeps its value.
                    for (int i=15;i>=0;i--)
                        werte[i+1]=werte[i];
                    CUiObjectKurve.this.repaint();
                }
            });
            pm.add(pmenuShift2);

            JMenuItem pmenuMirror1 = new JMenuItem("Mirror to Negative");
            pmenuMirror1.addActionListener(new ActionListener(){
                public void actionPerformed(java.awt.event.ActionEvent e){
                    // Points 0..7 become the negated mirror of points 16..9, so the left half
                    // becomes point-symmetric to the right half; point 8 is unchanged.
                    for (int i=0;i<8;i++)
                        werte[i]=-werte[16-i];
                    CUiObjectKurve.this.repaint();
                }
            });
            pm.add(pmenuMirror1);

            JMenuItem pmenuInvert = new JMenuItem("Invert");
            pmenuInvert.addActionListener(new ActionListener(){
                public void actionPerformed(java.awt.event.ActionEvent e){
                    for (int i=0;i<17;i++)
                        werte[i]=-werte[i];
                    CUiObjectKurve.this.repaint();
                }
            });
            pm.add(pmenuInvert);

            JMenuItem pmenuIncrease = new JMenuItem("Increase Amplitude");
            pmenuIncrease.addActionListener(new ActionListener(){
                public void actionPerformed(java.awt.event.ActionEvent e){
                    for (int i=0;i<17;i++){
                        // Scales each value by 100/95 and then clamps it to ±127. Example: 120
                        // becomes 126, and 124 becomes 130, which is clamped to 127.
                        werte[i]=werte[i]*100/95;
                        if (werte[i]>127)
                            werte[i]=127;
                        if (werte[i]<-127)
                            werte[i]=-127;
                    }
                    CUiObjectKurve.this.repaint();
                }
            });
            pm.add(pmenuIncrease);

            JMenuItem pmenuDecrease = new JMenuItem("Decrease Amplitude");
            pmenuDecrease.addActionListener(new ActionListener(){
                public void actionPerformed(java.awt.event.ActionEvent e){
                    for (int i=0;i<17;i++){
                        // Integer division truncates toward zero, so small values shrink to 0.
                        // Example: 10 becomes 9, and 1 becomes 0.
                        werte[i]=werte[i]*95/100;
                    }
                    CUiObjectKurve.this.repaint();
                }
            });
            pm.add(pmenuDecrease);

            JMenuItem pmenuShiftp = new JMenuItem("Shift positive");
            pmenuShiftp.addActionListener(new ActionListener(){
                public void actionPerformed(java.awt.event.ActionEvent e){
                    for (int i=0;i<17;i++){
                        // Adds 5 to each point with the top clamped to 127.
                        werte[i]=werte[i]+5;
                        if (werte[i]>127)
                            werte[i]=127;
                    }
                    CUiObjectKurve.this.repaint();
                }
            });
            pm.add(pmenuShiftp);

            JMenuItem pmenuShiftn = new JMenuItem("Shift negative");
            pmenuShiftn.addActionListener(new ActionListener(){
                public void actionPerformed(java.awt.event.ActionEvent e){
                    for (int i=0;i<17;i++){
                        // Subtracts 5 from each point with the bottom clamped to -127.
                        werte[i]=werte[i]-5;
                        if (werte[i]<-127)
                            werte[i]=-127;
                    }
                    CUiObjectKurve.this.repaint();
                }
            });
            pm.add(pmenuShiftn);

            //x,y von last Mouse Event
            pm.show(this, e.getX()-20, e.getY()+5);
            //erzeugt Popupmenü end

        }
    }

    /**
     * In edit mode the curve takes no mouse input and sends nothing, because the timer is stopped.
     */
    public void start_edit() {
        this.removeMouseListener(mouseAdapter);
        this.removeMouseMotionListener(mouseMotionListener);
        timer.stop();
    }

    /**
     * Adds the listeners and restarts the timer. It also runs from the constructor, so the object
     * begins in run mode.
     */
    public void stop_edit() {
        this.addMouseListener(mouseAdapter);
        this.addMouseMotionListener(mouseMotionListener);
        timer.start();
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // In edit mode a border is drawn, blue when selected and grey otherwise, and a solid 30x15
        // block is drawn in the bottom-right corner.
        if(edit_mode) {
            Dimension d = this.getSize();
            if (selected)
                g.setColor(Color.blue);
            else
                g.setColor(Color.gray);
            g.drawRect(0, 0, d.width-1, d.height-1);
            g.fillRect(d.width-30, d.height-15, 30, 15);
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        this.repaint();
    }

    /**
     * The listeners and timer are switched before the flag is stored and the border is repainted.
     */
    public void setEditMode(boolean edit_mode) {
        if (edit_mode) {
            start_edit();
        } else {
            stop_edit();
        }
        this.edit_mode = edit_mode;
        this.repaint();
    }

    /**
     * Moves v half a unit away from zero and returns it as a double. Example: 3 gives 3.5, -3
     * gives -3.5, and 0 gives 0.
     */
    double double_round(int v){
        if (v>0)
            return v+0.5;
        else if (v<0)
            return v-0.5;
        else
            return 0d;
    }

    public void newValue(CAdjustment adjustment){
        // Adjustments tagged with this object's own ID are ignored, so its own sends do not come
        // back to it.
        if (adjustment.getSourceID() != myId){
            int parno = adjustment.getParameter();
            // Values outside the 17-parameter range only cause a repaint. A value in range is
            // written to all three arrays, so the timer does not send it back out.
            if ((parno>=start_parameter) && (parno<start_parameter+17)){
                werte[parno-start_parameter] = adjustment.getValue();
                store_werte[parno-start_parameter] = adjustment.getValue();
                last_sent_werte[parno-start_parameter] = adjustment.getValue();
            }
            
            this.repaint();
        }

    }

    public IXMLElement getXML() {
        IXMLElement XMLUi = new XMLElement("UI_OBJECT");
        XMLUi.setAttribute("Type", "Kurve");
        IXMLElement XMLPosition = new XMLElement("POSITION");
        XMLPosition.setAttribute("x", ""+this.getBounds().x);
        XMLPosition.setAttribute("y", ""+this.getBounds().y);
        XMLPosition.setAttribute("Width", ""+this.getBounds().width);
        XMLPosition.setAttribute("Height", ""+this.getBounds().height);
        IXMLElement XMLColor = new XMLElement("COLOR");
        // getRGB returns ARGB, and substring(2) drops the first two hex digits, which are the
        // alpha byte when it is 8 digits long, leaving #RRGGBB for Color.decode in setXML.
        XMLColor.setAttribute("rgb", "#" + Integer.toHexString(this.getBackground().getRGB()).substring(2));
        XMLUi.addChild(XMLColor);
        IXMLElement XMLSettings = new XMLElement("SETTINGS");
        // Only the start parameter is saved, not the curve points; they are read back from the
        // parameters when subscribe_parameters runs.
        XMLSettings.setAttribute("StartParam", ""+start_parameter);
        XMLUi.addChild(XMLSettings);
        XMLUi.addChild(XMLPosition);
        return XMLUi;
    }

    public void setXML(IXMLElement xml) {
        // Each section is read in its own try, so a missing or malformed section is skipped and
        // leaves the current value, while the other sections still load.
        try{
            IXMLElement XMLPosition = xml.getFirstChildNamed("POSITION");
            this.setBounds(XMLPosition.getAttribute("x", 0), XMLPosition.getAttribute("y", 0),
                    XMLPosition.getAttribute("Width", 100), XMLPosition.getAttribute("Height", 100));
        }catch(Exception e){}
        try{
            IXMLElement XMLColor = xml.getFirstChildNamed("COLOR"); 
            this.setBackground(Color.decode(XMLColor.getAttribute("rgb")));
        }catch(Exception e){}
        try{
            IXMLElement XMLSettings = xml.getFirstChildNamed("SETTINGS");
            // Subscribing after StartParam is read fills the curve from the parameters it now
            // points to.
            start_parameter = XMLSettings.getAttribute("StartParam", 240);
            subscribe_parameters();
        }catch(Exception e){}

    }

    public void setImage(String path) {
    // not needed
    }
    public void newValue(float value){
        System.out.println("xxxxxx="+value);
    }
    public void callParameterEditor() {
    
    }

    public void willDeleteObject() {
        // Removes the listeners registered under myId in subscribe_parameters and stops the timer.
        CParameter.cleanupListenersForId(myId);
        timer.stop();
    }

    public void callUiEditor() {
        // The dialog reads and writes start_parameter through the getUiValue and setUiValue
        // methods below, and is placed 100 px right of and 30 px above the component's position on
        // screen.
        CUiObjectEinstellungenDialog dlg = new CUiObjectEinstellungenDialog(((JFrame) this.getRootPane().getParent()), this);
        Point pLoc = getLocationOnScreen();
        dlg.setLocation(pLoc.x+100,pLoc.y-30);
        dlg.show();
    }

    //Sendet neue Werte
    public void actionPerformed(ActionEvent actionEvent) {
        //ueber Werte pruefen aendern?
        boolean change_flag=false;
        // Copies werte into store_werte while noting whether anything changed since the last tick.
        // If something changed, nothing is sent on this tick, so a point being dragged is sent
        // only after the curve has stayed still for a full tick.
        for (int i=0;i<17;i++){
            if (store_werte[i] != werte[i])
                change_flag=true;
            store_werte[i] = werte[i];
        }

        if (change_flag==false){
            for (int i=0;i<17;i++){
                // Sends only the points that differ from what was last sent or received, each as a
                // CAdjustment tagged with myId, and then records every point as sent.
                if (store_werte[i] != last_sent_werte[i]){

                    System.out.println("Werte ausgeben index="+i+" Wert="+store_werte[i]);

                    CParameter p = CParameter.getParameterFromId(start_parameter+i);
                    if (p != null)
                        CParameter.adjustParameter(new CAdjustment(myId, p.id, store_werte[i]));
                }
                last_sent_werte[i] = store_werte[i];
            }
        }
    }

    /**
     * There is only one UI value, so id is not used. The listeners move to the new parameters.
     */
    public void setUiValue(int id, int value) {
        // Removes the listeners registered under myId before subscribing to the new range, so only
        // the new range keeps notifying this object.
        CParameter.cleanupListenersForId(myId);
        start_parameter=value;
        subscribe_parameters();
    }

    public int getUiValue(int id) {
        return start_parameter;
    }

    public int getUiValueCount() {
        return 1;
    }

    public String getUiValueName(int id) {
        return "Start Parameter";
    }

}
