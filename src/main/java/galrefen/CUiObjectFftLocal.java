/*
 * Shows a live frequency spectrum of one sensor channel as a resizable widget. Samples of
 * parameter 130 arrive through newValue(CAdjustment) and fill a 256-entry time buffer. An
 * adjustment of parameter 127 runs a fixed-point FFT over that buffer, stores 128 bin magnitudes
 * in werte1 and raises the peak-hold copy werte2. paint draws both as filled areas on a shared
 * scale, with grid lines, headspeed and sensor markers from parameters 122, 233 and 235, and a
 * mouse cursor labelled in Hz and RPM. A 10 ms timer rewinds the write index after a pause in
 * samples, and getXML/setXML store position and colors.
 */
package galrefen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.text.DecimalFormat;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.Timer;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public class CUiObjectFftLocal extends JLabel
  implements UiObject, ValueChangeListener, ActionListener
{
/**
 * Length of the time buffers xr and xi; log2FFT must stay its base-2 logarithm so one transform
 * covers the whole buffer.
 */
public static final int ORIG_SAMPLES=256;
/**
 * Number of bins kept and drawn, half of ORIG_SAMPLES, since the upper half of a real input's
 * spectrum mirrors the lower half.
 */
public static final int FFT_SAMPLES=128;
  private boolean selected = false;
  private boolean edit_mode = false;
  private String path = "";
  /**
   * Latest spectrum, written by fft(), newValue(float) or load().
   */
  private int[] werte1=new int[FFT_SAMPLES];
  /**
   * Peak-hold spectrum: fft() only raises an entry, and a mouse press clears all of them.
   */
  private int[] werte2=new int[FFT_SAMPLES];
	/**
	 * Real and imaginary time samples; xi stays zero because each incoming sample writes 0 there.
	 */
	private int[] xr=new int[ORIG_SAMPLES],xi=new int[ORIG_SAMPLES];
	int akt_headspeed=0;
	int gear_low=0;
	int gear_high=0;
	/**
	 * Bin under the mouse pointer, set by panel_mouseMoved.
	 */
	int kkf_startval=0;
  MouseAdapter pressListener;
  MouseMotionListener motionListener;
  /**
   * Next write index into xr, also used for werte1 in newValue(float) and as the fill width of the
   * bar in paint.
   */
  private int pos=0;
  int myId;
  private Timer timer;
	/* FFT constants */
	public static final int N_WAVE = 1024;			// largest supported FFT size
	public static final int LOG2_N_WAVE = 10;		// log2(N_WAVE)
  public static final int FFT_SIZE = 256;
  public static final int log2FFT = 8;
	
  /**
   * One full sine period in 256 steps, where 32767 stands for 1.0; the cosine is read 64 entries,
   * a quarter period, further on.
   */
  int Sinewave1[] = {0,
  804,				// sin(2*PI/256)
  1607,
  2410,
  3211,
  4011,
  4807,
  5601,
  6392,
  7179,
  7961,
  8739,
  9511,
  10278,
  11038,
  11792,
  12539,
  13278,
  14009,
  14732,
  15446,
  16150,
  16845,
  17530,
  18204,
  18867,
  19519,
  20159,
  20787,
  21402,
  22004,
  22594,
  23169,
  23731,
  24278,
  24811,
  25329,
  25831,
  26318,
  26789,
  27244,
  27683,
  28105,
  28510,
  28897,
  29268,
  29621,
  29955,
  30272,
  30571,
  30851,
  31113,
  31356,
  31580,
  31785,
  31970,
  32137,
  32284,
  32412,
  32520,
  32609,
  32678,
  32727,
  32757,
  32767,			// MAX +ve value - sin(90deg) ~= 1.0
  32757,
  32727,
  32678,
  32609,
  32520,
  32412,
  32284,
  32137,
  31970,
  31785,
  31580,
  31356,
  31113,
  30851,
  30571,
  30272,
  29955,
  29621,
  29268,
  28897,
  28510,
  28105,
  27683,
  27244,
  26789,
  26318,
  25831,
  25329,
  24811,
  24278,
  23731,
  23169,
  22594,
  22004,
  21402,
  20787,
  20159,
  19519,
  18867,
  18204,
  17530,
  16845,
  16150,
  15446,
  14732,
  14009,
  13278,
  12539,
  11792,
  11038,
  10278,
  9511,
  8739,
  7961,
  7179,
  6392,
  5601,
  4807,
  4011,
  3211,
  2410,
  1607,
  804,
  0,
  -804,
  -1607,
  -2410,
  -3211,
  -4011,
  -4807,
  -5601,
  -6392,
  -7179,
  -7961,
  -8739,
  -9511,
  -10278,
  -11038,
  -11792,
  -12539,
  -13278,
  -14009,
  -14732,
  -15446,
  -16150,
  -16845,
  -17530,
  -18204,
  -18867,
  -19519,
  -20159,
  -20787,
  -21402,
  -22004,
  -22594,
  -23169,
  -23731,
  -24278,
  -24811,
  -25329,
  -25831,
  -26318,
  -26789,
  -27244,
  -27683,
  -28105,
  -28510,
  -28897,
  -29268,
  -29621,
  -29955,
  -30272,
  -30571,
  -30851,
  -31113,
  -31356,
  -31580,
  -31785,
  -31970,
  -32137,
  -32284,
  -32412,
  -32520,
  -32609,
  -32678,
  -32727,
  -32757};

/**
 * Largest absolute value found by the last normalisieren call, never below 350; it sets the plot
 * scale and the grid spacing.
 */
int norm_max=350;
int idle=10;
	/**
	 * Multiplies two Q15 numbers: shift right 14, then halve with the dropped bit added back,
	 * giving a*b/32768 rounded. Example: 16384*16384 gives 16384 after the shift and 8192 after
	 * rounding, i.e. 0.5*0.5=0.25.
	 */
	int FIX_MPY(int a,int b)
	 {
				int c=(int)((long)a*b>>14);
	      b=c&0x01;
	      a=(c>>1)+b;
	      return(a);
	}

		/**
		 * In-place radix-2 fixed-point FFT of 2^m points; fr and fi hold the input and receive the
		 * spectrum in natural order. Returns -1 without touching the arrays when 2^m exceeds
		 * N_WAVE, else 0, since scale is never changed.
		 */
		int fix_fft(int[] fr, int[] fi, int m)
// m - z.B. von 1024 Stellen 10 Bit.
		 {
		 int mr,nn,i,j,l,k,scale,istep,n;
		 int qr,qi,tr,ti,wr,wi;

		 n=1<<m;

		 if(n>N_WAVE)
			 return(-1);

		 // mr tracks the bit-reversed counterpart of the loop index, which reuses the parameter m
		 // now that n is known.
		 mr=0;
		 nn=n-1;
		 scale=0;

		 /* decimation in time - re-order data */
		 for(m=1;m<=nn;++m)
		    {
		    // Find the highest bit l that can be added to mr without passing nn, keep the bits
		    // below it and set it; this counts mr in reversed bit order. For n=8: m=1 gives mr=4,
		    // m=2 gives 2, m=3 gives 6.
		    l=n;
		    do	{
				l>>=1;
				} while(mr+l>nn);
		    mr=(mr & (l-1))+l;

		    // Swapping only when mr is larger exchanges each pair once; swapping again at the
		    // partner index would undo it.
		    if(mr<=m) continue;
		    tr=fr[m];
		    fr[m]=fr[mr];
		    fr[mr]=tr;
		    ti=fi[m];
		    fi[m]=fi[mr];
		    fi[mr]=ti;
		 }

		 // l is the butterfly half-size of the current pass (1, 2, 4, ...), and k the shift
		 // turning twiddle index m into a position on the N_WAVE circle.
		 l=1;
		 k=LOG2_N_WAVE-1;
			 while(l<n)
			    {
		    /*
				fixed scaling, for proper normalization --
				there will be log2(n) passes, so this results
				in an overall factor of 1/n, distributed to
				maximize arithmetic accuracy.
				It may not be obvious, but the shift will be
				performed on each data point exactly once,
				during this pass.
		    */
		    istep=l<<1;
		    for(m=0;m<l;++m)
		       {
					 // For a 256-point transform k runs from 9 down to 2; in the last pass j=m*4
					 // stays below 512, so both table reads stay inside the 256 entries.
					 j=m<<k;
		       // the sine table holds a quarter of N_WAVE steps per period, hence /4
		       wr=Sinewave1[(j+N_WAVE/4)/4];
		       // Twiddle W = cos - i*sin of angle 2*pi*j/N_WAVE, the sign a forward transform
		       // needs.
		       wi=-Sinewave1[j/4];
		       // Halving the twiddle together with qr and qi halves every butterfly output, so
		       // values cannot grow from pass to pass.
		       wr>>=1;
		       wi>>=1;
		       // j is the partner of i one half-block further on; tr,ti is W times the partner.
		       for(i=m;i<n;i+=istep)
		          {
		          j=i+l;
		          tr=FIX_MPY(wr,fr[j])-FIX_MPY(wi,fi[j]);
		          ti=FIX_MPY(wr,fi[j])+FIX_MPY(wi,fr[j]);
		          qr=fr[i];
		          qi=fi[i];

		          qr>>=1;
		          qi>>=1;

		          fr[j]=qr-tr;
		          fi[j]=qi-ti;
		          fr[i]=qr+tr;
		          fi[i]=qi+ti;
		 }	 }
		 --k;
		 l=istep;
		 }
		 return(scale);
		 }

	/**
	 * Transforms the current sample buffer and updates both spectra; called when parameter 127
	 * arrives.
	 */
	public void fft()
	{
		// The first two samples are set equal to the third before every transform.
		xr[0]=xr[2];xr[1]=xr[2];
		// werte als fft-parameter übergeben..
		int xr1[]=new int[xr.length];
		// Works on copies because fix_fft overwrites its arrays; xr and xi keep the time samples.
		for (int i=0;i<xr.length;i++) {xr1[i]=xr[i];}
		int xi1[]=new int[xi.length];
		for (int i=0;i<xi.length;i++) {xi1[i]=xi[i];}
		fix_fft(xr1,xi1,log2FFT);
		for (int i=0;i<FFT_SAMPLES;i++)
		{
			// Magnitude is approximated as |im|+|re|, avoiding a square root.
			werte1[i]=Math.abs(xi1[i])+Math.abs(xr1[i]);
			// Bin 0, the constant offset, is forced to 0, so it never shows and never enters the
			// peak hold.
			werte1[0]=0;
			if (werte1[i]>werte2[i]) {werte2[i]=werte1[i];}
		}
	}

  /**
   * Maps the pointer's x to a bin: in a 512 px wide widget, x=256 gives 256*128/512 = 64.
   */
  public void panel_mouseMoved(MouseEvent e)
  {
    int mouse_click_x=e.getX();
    int w=getBounds().width;
    kkf_startval=mouse_click_x*FFT_SAMPLES/w;
    repaint();
  }

  public void panel_mousePressed(MouseEvent e)
  {
    for(int i=0;i<werte2.length;i++)
    {
			werte2[i]=0;
		}
  }

  /**
   * Scales values so the largest absolute value maps to 1900 and keeps that maximum in norm_max
   * for normalisieren_s. The floor of 350 keeps weak spectra from being stretched: a peak of 700
   * maps 350 to 950, while a peak of 100 leaves norm_max at 350 and maps 100 to 542.
   */
  public int[] normalisieren(int[] x)
  {
    norm_max=350;
    int result[]=new int[x.length];
    for (int i=0;i<x.length;i++)
    {
      if (Math.abs(x[i])>norm_max) {norm_max=Math.abs(x[i]);}
    }
    for (int i=0;i<x.length;i++)
    {
      result[i]=x[i]*1900/norm_max;
    }
    return(result);
  }

  /**
   * Same scaling with the norm_max left by the last normalisieren call, so it must run after it to
   * share the scale.
   */
  public int[] normalisieren_s(int[] x)
  {
    int result[]=new int[x.length];
    for (int i=0;i<x.length;i++)
    {
      result[i]=x[i]*1900/norm_max;
    }
    return(result);
  }


  @Override public void paint(Graphics g)
  {
    super.paint(g);
    Dimension d=getSize();


			int y=0;
			// A normalised value v is drawn v*height/2000 above the bottom, so 1900 reaches 95% of
			// the height, 190 px for a height of 200, less the 2 px offset.
			int[] s=normalisieren(werte2);
			y=s[0];
			int y1=y;
	    g.setColor(Color.decode("#C0FFC0"));

			// Each bin is a trapezoid from width*i/128 to width*(i+1)/128 whose left edge takes
			// the previous bin's height and right edge the current one, filled down to the bottom.
			for (int i=0;i<s.length;i++)
			{
				y1=s[i];
				Polygon p=new Polygon();
				p.addPoint(d.width*i/FFT_SAMPLES,d.height-y*d.height/2000-2);
				p.addPoint(d.width*(i+1)/FFT_SAMPLES,d.height-y1*d.height/2000-2);
				p.addPoint(d.width*(i+1)/FFT_SAMPLES,d.height-1);
				p.addPoint(d.width*i/FFT_SAMPLES,d.height-1);
				g.fillPolygon(p);
			y=y1;
			}

			// Drawn second on the peak-hold scale, so the current spectrum lies in front of the
			// peak hold.
			int[] r=normalisieren_s(werte1);
			int y2=r[0];
			int y11=y2;
			g.setColor(Color.green.darker());
			for (int i=0;i<r.length;i++)
			{
				y11=r[i];
				Polygon p=new Polygon();
				p.addPoint(d.width*i/FFT_SAMPLES,d.height-y2*d.height/2000-2);
				p.addPoint(d.width*(i+1)/FFT_SAMPLES,d.height-y11*d.height/2000-2);
				p.addPoint(d.width*(i+1)/FFT_SAMPLES,d.height-1);
				p.addPoint(d.width*i/FFT_SAMPLES,d.height-1);
				g.fillPolygon(p);
			y2=y11;
			}

		g.setColor(Color.black);
		g.drawString("max="+norm_max,10,12);
    for (int n=0;n<3;n++)
    {
      g.setColor(Color.decode("#C0FFC0"));
			g.drawLine(0,d.height-n*200000/norm_max*d.height/2000,d.width,d.height-n*200000/norm_max*d.height/2000);
    }
    for (int n=3;n<4;n++)
    {
      g.setColor(Color.yellow.brighter());
			g.drawLine(0,d.height-n*200000/norm_max*d.height/2000,d.width,d.height-n*200000/norm_max*d.height/2000);
    }
    for (int n=4;n<200;n++)
    {
      g.setColor(Color.decode("#FFE0E0"));
			g.drawLine(0,d.height-n*200000/norm_max*d.height/2000,d.width,d.height-n*200000/norm_max*d.height/2000);
    }

	g.setColor(Color.decode("#C0FFC0"));
		// Lines at bins i*128/500 for i = 0, 50, ..., 450, i.e. bins 0, 12, 25, 38, 51, 64, 76,
		// 89, 102, 115; at the 3.9 Hz per bin used for the cursor label they fall about every 50
		// Hz.
		for (int i=0;i<500;i+=50)
		{
			int k=i*FFT_SAMPLES/500;
			g.drawLine(d.width*k/FFT_SAMPLES,0,d.width*k/FFT_SAMPLES,d.height);
		}

    // A 256 px outline filled pos px wide, showing how much of the 256-sample buffer has been
    // collected.
    for ( int i=0;i<werte2.length;i++)
		{
      g.setColor(Color.gray);
			g.drawRect(100,3,256,10);
      g.setColor(Color.decode("#C0C0FF"));
      g.fillRect(100+1,3+1,pos,10-1);
    }
		if (akt_headspeed>0)
		{
			DecimalFormat df=new DecimalFormat();
			// RPM to bin: akt_headspeed/60 is integer division, then /3.9; 2340 RPM gives 39/3.9 =
			// 10, drawn at width*10/128.
			int xpos=(int)(d.width*(akt_headspeed/60/3.9)/FFT_SAMPLES);
			g.setColor(Color.red);
			g.drawLine(xpos,0,xpos,d.height);
			df.setMaximumFractionDigits(0);
			df.setMinimumFractionDigits(0);
			String s1=df.format(akt_headspeed)+" RPM";
			g.drawString(s1,xpos+5,57);
			g.drawString(l.s("Headspeed"),xpos+5,69);

			// gear_high counts hundreds and the sum is divided by 1000: high 8 and low 500 give
			// (500+800)/1000 = 1.3, so the sensor marker sits at 1.3 times the headspeed.
			double gear=((double)gear_low+(double)gear_high*100.0)/1000.0;
			xpos=(int)(d.width*(akt_headspeed*gear/60/3.9)/FFT_SAMPLES);
			g.setColor(Color.orange);
			g.drawLine(xpos,0,xpos,d.height);
			g.drawString(df.format(akt_headspeed*gear)+" RPM",xpos+5,57);
			g.drawString(l.s("Sensor"),xpos+5,69);
		}

			// Cursor line at bin kkf_startval; bin 10 is labelled 39.00Hz and 2340 RPM.
			g.setColor(Color.gray);
			g.drawLine(d.width*kkf_startval/FFT_SAMPLES,0,d.width*kkf_startval/FFT_SAMPLES,d.height);
			DecimalFormat df=new DecimalFormat();
			df.setMaximumFractionDigits(2);
			df.setMinimumFractionDigits(2);
	    g.drawString(df.format(kkf_startval*3.9)+"Hz",d.width*kkf_startval/FFT_SAMPLES+5,25);
			df.setMaximumFractionDigits(0);
			df.setMinimumFractionDigits(0);
			String s1=df.format(kkf_startval*3.9*60.0)+" RPM";
			g.drawString(s1,d.width*kkf_startval/FFT_SAMPLES+5,37);
      // Marks the peak-hold level of the bin left of the cursor with the same 19/20 height scale
      // as the plots; at bin 0 the index is -1 and the catch skips line and label.
      try
      {
        g.setColor(Color.gray);
        g.drawLine(0,d.height-werte2[kkf_startval-1]*19*d.height/norm_max/20,d.width,d.height-werte2[kkf_startval-1]*19*d.height/norm_max/20);
        g.drawString(df.format(werte2[kkf_startval-1]),d.width-40,d.height-werte2[kkf_startval-1]*d.height*19/norm_max/20-3);
      }
      catch (Exception e){;}
      g.setColor(Color.darkGray);
      g.drawRect(0,0,d.width-1,d.height-1);
	    if (edit_mode)
	    {
	      if (selected)
	      {
	        g.setColor(Color.blue);
	      }
	      else
	      {
	        g.setColor(Color.gray);
	      }
	      g.drawRect(0,0,d.width-1,d.height-1);
	      g.fillRect(d.width-30,d.height-15,30,15);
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
   * Edit mode detaches the mouse listeners, so clicks and moves no longer clear the peak hold or
   * move the cursor; leaving it attaches them again.
   */
  public void setEditMode(boolean edit_mode)
  {
    if (edit_mode)
    {
      removeMouseListener(pressListener);
      removeMouseMotionListener(motionListener);
    }
    else
    {
      addMouseListener(pressListener);
      addMouseMotionListener(motionListener);
    }
    this.edit_mode = edit_mode;
    repaint();
  }

  /**
   * Builds a UI_OBJECT of type FftLocal with COLOR, an empty SETTINGS and POSITION children, in
   * that order.
   */
  public IXMLElement getXML()
  {
    IXMLElement XMLUi = new XMLElement("UI_OBJECT");
    XMLUi.setAttribute("Type","FftLocal");
    IXMLElement XMLPosition = new XMLElement("POSITION");
    XMLPosition.setAttribute("x",""+getBounds().x);
    XMLPosition.setAttribute("y",""+getBounds().y);
    XMLPosition.setAttribute("Width",""+getBounds().width);
    XMLPosition.setAttribute("Height",""+getBounds().height);
    IXMLElement XMLColor = new XMLElement("COLOR");
    // getRGB includes alpha; for an opaque color toHexString gives eight digits and substring(2)
    // drops the alpha pair, so white ffffffff becomes #ffffff.
    XMLColor.setAttribute("rgb","#"+Integer.toHexString(getBackground().getRGB()).substring(2));
    XMLColor.setAttribute("f_rgb","#"+Integer.toHexString(getForeground().getRGB()).substring(2));

    XMLUi.addChild(XMLColor);
    IXMLElement XMLSettings = new XMLElement("SETTINGS");

    XMLUi.addChild(XMLSettings);
    XMLUi.addChild(XMLPosition);
    return XMLUi;
  }



  /**
   * Reads getXML output; position and color sit in separate try blocks, so a broken POSITION still
   * lets COLOR be read. Missing size attributes default to 100 by 100 at 0,0.
   */
  public void setXML(IXMLElement xml)
  {
    try
    {
      IXMLElement XMLPosition = xml.getFirstChildNamed("POSITION");
      setBounds(XMLPosition.getAttribute("x",0),
        XMLPosition.getAttribute("y",0),
        XMLPosition.getAttribute("Width",100),
        XMLPosition.getAttribute("Height",100));
    }
    catch (Exception e){;}
    try
    {
      IXMLElement XMLColor = xml.getFirstChildNamed("COLOR");
      if (XMLColor.hasAttribute("rgb"))
      {
        setBackground(Color.decode(XMLColor.getAttribute("rgb","#000000")));
      }
      if (XMLColor.hasAttribute("f_rgb"))
      {
        setForeground(Color.decode(XMLColor.getAttribute("f_rgb","#000000")));
      }
    }
    catch (Exception e){;}
  }

  /**
   * Writes one rounded value straight into the current spectrum at pos, wrapping at 128.
   */
  public void newValue(float fvalue)
  {
    int value = Math.round(fvalue);
    werte1[pos] = value;
    repaint();
    pos++;
    pos %= werte1.length;
  }

  /**
   * Registers with each of the five parameters it reads under a new id from the shared counter, so
   * willDeleteObject can remove them all by that id; parameters not found are skipped.
   */
  public CUiObjectFftLocal()
  {
    setOpaque(true);
    setBounds(10,10,100,100);
    setBackground(Color.white);
    setDoubleBuffered(true);
    myId = ++CUiObjectParameter.id_count;
    CParameter p;

    p = CParameter.getParameterFromId(130);  // local sensor_0
    if (p != null) p.addChangeListener(this, myId);
    p = CParameter.getParameterFromId(122);  // headspeed
    if (p != null) p.addChangeListener(this, myId);
    p = CParameter.getParameterFromId(233);  // gear high
    if (p != null) p.addChangeListener(this, myId);
    p = CParameter.getParameterFromId(235);  // gear low
    if (p != null) p.addChangeListener(this, myId);
    p = CParameter.getParameterFromId(127);  // active
    if (p != null) p.addChangeListener(this, myId);
    pressListener = new MouseAdapter() {
      @Override public void mousePressed(MouseEvent e)
      {
        panel_mousePressed(e);
      }
    };
    motionListener = new MouseMotionListener() {
      public void mouseDragged(MouseEvent e)
      {
      }
      public void mouseMoved(MouseEvent e)
      {
        panel_mouseMoved(e);
      }
    };
    addMouseListener(pressListener);
    addMouseMotionListener(motionListener);
    timer=new Timer(10,this);
    timer.start();
  }

  public void callParameterEditor(){}

  /**
   * Stops the timer and drops every parameter listener registered under myId.
   */
  public void willDeleteObject()
  {
    timer.stop();
    CParameter.cleanupListenersForId(myId);
  }

  public void callUiEditor()
  {
    CUiObjectEinstellungenDialog dlg = new CUiObjectEinstellungenDialog((JFrame)getRootPane().getParent(),this);
    Point p = getLocationOnScreen();
    dlg.setLocation(p.x+100, p.y-30);
    dlg.setVisible(true);
  }


  public String getUiImage()
  {
    return path;
  }

  public void setUiImage(String path)
  {
    this.path = path;
    // The stored path is relative and resolved against CMainClass.home_path.
    setIcon(new ImageIcon(CMainClass.home_path + File.separator + path));
    repaint();
  }

  public void newValue(CAdjustment adjustment)
  {
    int parno = adjustment.getParameter();
    switch (parno)
    {
      case 130:
        // Each sample is multiplied by 4; resetting idle keeps the timer from rewinding pos while
        // samples arrive.
        xr[pos]=adjustment.getValue()*4;xi[pos]=0;pos++;idle=0;
				// pos is already advanced, so a repaint follows the samples at indexes 30, 62, 94
				// and so on, once per 32.
				if (pos%32==31) repaint();
        break;
      case 122:
        akt_headspeed=adjustment.getValue();break;
      case 233:
        gear_high=adjustment.getValue();break;
      case 235:
        gear_low=adjustment.getValue();break;
      case 127:
        // The transform runs on whatever has been collected, then writing restarts at index 0.
        pos=0;fft();repaint();break;
    }
  // Wraps the index at 256 after every call, whatever the parameter.
  pos%=xr.length;
  }
  /**
   * Start folder of the file chooser, relative to the working directory; replaced by the last
   * folder used.
   */
  File current_dir = new File("transient");
	/**
	 * Loads a saved spectrum: each child's Energy attribute, 0 if absent, goes into werte1 in
	 * order. With more than 128 children the first 128 are stored before the exception, which is
	 * only printed.
	 */
	public void load()
	{
		JFileChooser chooser=new JFileChooser();
		chooser.setCurrentDirectory(current_dir);
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			current_dir = chooser.getCurrentDirectory();
			try
			{
				IXMLElement XMLLoad = CXMLHelper.loadXML(chooser.getSelectedFile());
				for (int i=0;i<XMLLoad.getChildrenCount();i++)
				{
					IXMLElement XMLRow = XMLLoad.getChildAtIndex(i);
					werte1[i] = XMLRow.getAttribute("Energy",0);
				}
				repaint();
			}
			catch (Exception ex){ex.printStackTrace();}
	  }
	}

  public void actionPerformed(ActionEvent actionEvent) {
    // Timer ticks every 10 ms; pos is reset when the counter reaches 20, about 200 ms after the
    // last sensor sample.
    idle++;
    // Compared with ==, so the rewind happens once per pause; idle keeps counting until the next
    // sample resets it.
    if (idle==20) pos=0;
  }

}
