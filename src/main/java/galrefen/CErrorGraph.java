/*
 * A label that draws a timeline strip of error events between min_time and max_time. setData
 * supplies a Vector of CErrorList.CErr entries together with XML that describes error codes.
 * setTime and setTimeAll choose the window of time shown. paint maps each time step to a column,
 * stacks one mark for each error at that step, colours marks by the Type of their description, and
 * shades the columns that follow a code-14 entry.
 */
package galrefen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.UIManager;

import net.n3.nanoxml.IXMLElement;

public class CErrorGraph extends JLabel
{
	public Vector errorData = new Vector();
	public Hashtable errorDataHash = new Hashtable();
	public IXMLElement XMLErrorDesc;


	public CErrorGraph()
	{
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		this.setBackground(UIManager.getColor("window"));

		this.setOpaque(true);
		this.setSize(400, 50);
		this.setToolTipText("Flight Status Overview");
	}

	/**
	 * The window of time shown, with max_time exclusive; the corner label formats its length as
	 * minutes:seconds.
	 */
	int min_time=0;
	int max_time=300;

	public void paint(Graphics g)
	{
		g.setColor(Color.white);
		g.fillRect(0,0, 10000,10000);

		g.setColor(Color.lightGray);
		g.drawLine(0,40, 5000,40);

		 Dimension d = this.getSize();
		 
		 // Starting at 30 keeps shading off until a code 14 resets it to 0. After that, the next
		 // 20 columns are shaded grey, with brightness rising from .75 toward .99.
		 int flight=30;
		 
		 for (int t=min_time; t<max_time; t++)
		 {
			 // Column bounds scale time to width. Example: width 400 and range 0..300 give t=3 x=4
			 // and x1=5, so a column can be under 2 pixels wide, which is why marks are widened to
			 // 2.
			 int x = (t-min_time)*d.width/(max_time-min_time);
			 int x1 = (t+1-min_time)*d.width/(max_time-min_time);

			 // Flight
			 if (flight<20)
			 {
                 g.setColor(Color.getHSBColor(.0f, .0f, .75f+flight/80.0f));            
			     g.fillRect(x,0, x1-x, 40);
			     flight++;
			 }
			 
			 int err_s=0;
			 for (int k=0; k<errorData.size(); k++)
			 {
				 CErrorList.CErr err = (CErrorList.CErr)errorData.get(k);
				 
				 if (t==err.time_absolute)
				 {
					 // looking for description
					 IXMLElement XMLEntry=null;
					 if (XMLErrorDesc!=null)
					 {
						 for (int i=0; i<XMLErrorDesc.getChildrenCount(); i++)
						 {
							 IXMLElement XMLTmp = XMLErrorDesc.getChildAtIndex(i);
							 // The first description whose Code equals the error's code is used;
							 // entries without a Code read as -1.
							 if (XMLTmp.getAttribute("Code",-1)==err.code) { XMLEntry=XMLTmp; break; }
						 }
					 }

					 // found decription; without one the mark is drawn black
					 g.setColor(Color.black);
					 if (XMLEntry!=null)
					 {
						 if (XMLEntry.getAttribute("Type","").equalsIgnoreCase("Good"))     { g.setColor(Color.green); }
						 if (XMLEntry.getAttribute("Type","").equalsIgnoreCase("Critical")) { g.setColor(Color.red); }
						 if (XMLEntry.getAttribute("Type","").equalsIgnoreCase("Warning"))  { g.setColor(Color.yellow.darker()); }
						 if (XMLEntry.getAttribute("Type","").equalsIgnoreCase("Info"))     { g.setColor(Color.gray); }
					 }

					 // ERROR RESTART GRAY
					 if (err.code==14) { flight=0; }
					 
					 //
					 // Draw Error
					 //
					 int b = x1-x;
					 if (b<2) b=2;					 
					 // Marks at the same time stack upward 6 pixels each: the first at y=35, the
					 // second at y=29.
					 g.fillRect(x,35-err_s*6, b, 6);
					 err_s++;
				 }
			 }

			 // Zeitachsen Markierung, Striche
			 if (t%5==0) { g.setColor(Color.lightGray); g.drawLine(x,40, x,40+6); }
			 else        { g.setColor(Color.lightGray); g.drawLine(x,40, x,40+2); }
		 }

		 
		 // Zeiten
		 g.setColor(Color.darkGray);
		 g.drawString("0:00", 10, 10);
		 // Seconds are padded to two digits. Example: a range of 125 gives "2:05 ".
		 String s = (max_time-min_time)%60+"";
		 if (s.length()==1) s="0"+s;
		 s = (max_time-min_time)/60+":"+s+" ";
		 g.drawString(s, d.width-30, 10);
	}
	
	
	/**
	 * Setzt die darzustellenden Fehler-Daten
	 * @param data : Vector mit Eintraegen 'CErrorList.CErr'
	 * @param XMLDesc : XML mit Fehler-Beschreibungen (Code, Type)
	 */
	public void setData(Vector data, IXMLElement XMLDesc)
	{
		this.errorData = data;
		this.XMLErrorDesc = XMLDesc;
		this.repaint();
	}

	
	public void setTimeAll()
	{
		if (errorData.size()>0)
		{
			// The last entry is taken as the latest one.
			CErrorList.CErr err = (CErrorList.CErr)errorData.get(errorData.size()-1);
			min_time=0;
			// The last entry is taken as the latest, so data must be in time order; the range
			// ends one second after it, so that its entry is drawn.
			max_time=err.time_absolute+1;
		}
		
		this.repaint();
	}
	
	public void setTime(int start, int stop)
	{
		if (stop<start) { int t=stop; stop=start; start=t; }
		
		// The window is always at least 10 long. Example: setTime(40,45) gives 40..50, while
		// setTime(50,40) is swapped to give 40..51.
		if ((stop-start)<10)
		{
			min_time=start;
			max_time=start+10;
		}
		else
		{
			min_time=start;
			max_time=stop+1;
		}
		
		repaint();
	}

}
