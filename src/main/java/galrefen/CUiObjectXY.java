/*
 * Plots the last ten X/Y value pairs of two device parameters as a connected trail of dots on a
 * panel with a crosshair. subscribe_parameters registers the component as change listener for both
 * parameter ids. newValue(CAdjustment) keeps the latest X value and appends a point when another
 * value arrives, and paint scales those points into the panel. getXML and setXML save and restore
 * bounds, colors and the two ids, and the get/setUiValue methods let the settings dialog edit the
 * ids by index 0 and 1.
 */
package galrefen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.io.File;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public class CUiObjectXY extends JLabel implements UiObject, ValueChangeListener, IUiObjectEinstellungenValue
{
	//UI Objekt
	private boolean selected=false;
	private boolean edit_mode=false;
	private String path="";
	
	/**
	 * Listener id passed with each addChangeListener call; it is taken from the counter shared
	 * with CUiObjectParameter, so every new object gets the next number.
	 */
	private int myId;
	
	/**
	 * Holds at most ten points, with the oldest at index 0; paint reads each entry as an xy_wert.
	 */
	private Vector werte = new Vector(); // where everything goes
	
	private int pos=0;
	
	/**
	 * Last value received for parameter_1; it becomes the X of the next point that is appended.
	 */
	int store_x;
	
	private class xy_wert
	{
		public int x,y;
		public xy_wert(int x, int y)
		{
			this.x = x;
			this.y = y;
		}
	}
	
	/**
	 * Parameter ids for the X and Y axes; 114 and 115 are also the fallbacks setXML uses when
	 * SETTINGS carries no ids.
	 */
	int parameter_1=114;
	int parameter_2=115;
	CParameter p1,p2;
	

	public CUiObjectXY()
	{
		setOpaque(true);
		setBounds(10,10,100,100);
		setBackground(Color.white);
		setDoubleBuffered(true);
	    
	    myId = ++CUiObjectParameter.id_count;
	}
	
	
	public void subscribe_parameters()
	{
		 // An id with no matching parameter gets no listener on that axis, but the other axis is
		 // still subscribed.
		 p1 = CParameter.getParameterFromId(parameter_1);
		 if (p1!=null)
		 	p1.addChangeListener(this,myId);
		 p2 = CParameter.getParameterFromId(parameter_2);
		 if (p2!=null)
		 	p2.addChangeListener(this,myId);
	} 
	
	public void paint(Graphics g)
	{
		super.paint(g);
		Dimension d = getSize();
		g.setColor(getForeground());


		// Kreis um den Mittelpunkt
		g.setColor(Color.GREEN.brighter());
		// The small circle's diameter is a tenth of the panel size and it marks the center, e.g. a
		// 10x10 circle at (45,45) on a 100x100 panel.
		g.drawArc(d.width/2 - d.width/20,d.height/2 - d.height/20,d.width/10,d.height/10,0,360);

		int old_x = 0, old_y = 0;
		// Messpunkte 
		for (int i=0;i<werte.size();i++)
		{
			// Red, with green and blue falling by 25 per index: index 0, the oldest, is nearly
			// white (255,250,250), and index 9, the newest of a full list, is strong red
			// (255,25,25).
			g.setColor(new Color(255-0,(10-i)*25,(10-i)*25));
			xy_wert wi = (xy_wert)werte.get(i);
			// A value of 0 lands on the center and 15000 on the edge: on a 100 pixel high panel,
			// y=15000 gives 15000*100/30000+50 = 100. Multiplying before dividing keeps precision
			// in integer division.
			int y = (wi.y * d.height) / 30000  + d.height/2;
			int x = (wi.x * d.width) / 30000  + d.width/2 ;
			// Each point after the first is joined to the previous one, so the line shows the
			// order of arrival.
			if (i > 0)
				g.drawLine(old_x,old_y,x,y);
			g.fillArc(x-4,y-4,8,8,0,360);
			old_x = x;
			old_y = y;
		}
		g.setColor(Color.lightGray);
		// Fadenkreuz
		g.drawLine(0,d.height/2,d.width-1,d.height/2);
		g.drawLine(d.width/2,0,d.width/2,d.height-1);
		g.setColor(Color.darkGray);
		g.drawRect(0,0,d.width-1,d.height-1);


		if (edit_mode)
		{
			if (selected)
				g.setColor(Color.blue);
			else
				g.setColor(Color.gray);
			g.drawRect(0,0,d.width-1,d.height-1);
			// In edit mode a filled 30x15 block is added in the lower right corner, blue when
			// selected and gray otherwise.
			g.fillRect(d.width-30,d.height-15,30,15);
		}
	}


  public boolean isSelected() {
    return selected;
  }


  public void setSelected(boolean selected) {
    this.selected = selected;
    repaint();
  }


  public void setEditMode(boolean edit_mode) {
    this.edit_mode = edit_mode;
    repaint();
  }
  
	public IXMLElement getXML()
	{
		IXMLElement XMLUi = new XMLElement("UI_OBJECT");
		XMLUi.setAttribute("Type","GraphXY");
		IXMLElement XMLPosition = new XMLElement("POSITION");
		XMLPosition.setAttribute("x",""+getBounds().x);
		XMLPosition.setAttribute("y",""+getBounds().y);
		XMLPosition.setAttribute("Width",""+getBounds().width);
		XMLPosition.setAttribute("Height",""+getBounds().height);

		IXMLElement XMLColor = new XMLElement("COLOR");
		// getRGB returns ARGB, so an opaque color gives eight hex digits, and substring(2) drops
		// the alpha pair; e.g. white 0xFFFFFFFF becomes #ffffff, which Color.decode in setXML
		// reads back.
		XMLColor.setAttribute("rgb","#"+Integer.toHexString(getBackground().getRGB()).substring(2));
		XMLColor.setAttribute("f_rgb","#"+Integer.toHexString(getForeground().getRGB()).substring(2));
		XMLUi.addChild(XMLColor);

		IXMLElement XMLSettings = new XMLElement("SETTINGS");
		XMLSettings.setAttribute("ParamX",""+parameter_1);
		XMLSettings.setAttribute("ParamY",""+parameter_2);
		XMLUi.addChild(XMLSettings);

		XMLUi.addChild(XMLPosition);
		return XMLUi;
	}
  
	public void setXML(IXMLElement xml)
	{
		// Each section has its own try, so a missing or malformed POSITION, COLOR or SETTINGS
		// element leaves only that part unchanged while the rest still loads.
		try{
			IXMLElement XMLPosition = xml.getFirstChildNamed("POSITION");
			setBounds(XMLPosition.getAttribute("x",0),XMLPosition.getAttribute("y",0),XMLPosition.getAttribute("Width",100),XMLPosition.getAttribute("Height",100));
		} catch(Exception e){}
		try{
			IXMLElement XMLColor = xml.getFirstChildNamed("COLOR");
			if (XMLColor.hasAttribute("rgb"))
			{
				setBackground(Color.decode(XMLColor.getAttribute("rgb")));
			}
			if (XMLColor.hasAttribute("f_rgb"))
			{
				setForeground(Color.decode(XMLColor.getAttribute("f_rgb")));
			}
		} catch(Exception e){}
		try{
			IXMLElement XMLSettings = xml.getFirstChildNamed("SETTINGS");
			parameter_1 = XMLSettings.getAttribute("ParamX",114);
			parameter_2 = XMLSettings.getAttribute("ParamY",115);

			// Listeners are attached only here, after the ids are known; if reading SETTINGS
			// throws first, no subscription happens.
			subscribe_parameters();
		} catch(Exception e){}
	}
	public void newValue(float value)
	{
		werte.add(new Integer(Math.round(value)));
		while(werte.size()>10)
			werte.remove(0);
		repaint();
	}
	
	public void newValue(CAdjustment adjustment)
	{
		// X-Wert merken, mit dem naechsten Y-Wert einen Punkt eintragen
		int parno = adjustment.getParameter();
		// Any parameter other than parameter_1 counts as Y and closes a point with the stored X.
		// For example, X=200 followed by Y=-300 appends (200,-300). A Y that arrives before any X
		// pairs with store_x's start value of 0.
		if (parno!=parameter_1)
		{
			werte.add(new xy_wert(store_x,adjustment.getValue()));
			// Removes entries from the front so only the ten newest points remain.
			while(werte.size()>10)
				werte.remove(0);
		} else
		{
			store_x = adjustment.getValue();
		}
		repaint();
	}
	

	public void callParameterEditor()
	{
	}
	

	public void willDeleteObject()
	{
	}
	
	public void callUiEditor()
	{
		// Expects the root pane to sit directly in a JFrame. The dialog opens 100 pixels to the
		// right of and 30 pixels above this component's screen position.
		CUiObjectEinstellungenDialog dlg = new CUiObjectEinstellungenDialog((JFrame)getRootPane().getParent(),this);
  		Point p = getLocationOnScreen();
  		dlg.setLocation(p.x+100,p.y-30);
  		dlg.show();
	}

	
	public String getUiImage()
	{
		return path;
	}
	public void setUiImage(String path)
	{
		this.path = path;
		// The path is taken relative to CMainClass.home_path, and getUiImage returns it unchanged.
		setIcon(new ImageIcon(CMainClass.home_path+File.separator+path));
		repaint();
	}


   /**
   * Ui Value set
   * @param id  ID of the Value
   * @param value Value
   */
  public void setUiValue(int id,int value)
  {
  	switch(id)
  	{
  		// Only the stored ids change here, because listeners are attached by subscribe_parameters;
  		// ids other than 0 and 1 are ignored, and getUiValue reads them as 0.
  		case 0:parameter_1 = value;break;
  		case 1:parameter_2 = value;break;
  	} 
  }

   /**
   * Ui Value get
   * @param id  ID of the Value
   * @return Value
   */
  public int getUiValue(int id)
  {
  	switch(id)
  	{
  		case 0:return parameter_1;
  		case 1:return parameter_2;
  	} 
  	return 0;
  }

   /**
   * get Count of the Ui Values readable and /or writabel
   */
  
  public int getUiValueCount()
  {
  	return 2;
  }

   /**
   * get Name for a Ui Value
   */
  
  public String getUiValueName(int id)
  {
  	switch(id)
  	{
  		case 0:return "X Parameter";
  		case 1:return "Y Parameter";
  	} 
  	return "";
  }


}
