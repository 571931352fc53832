package galrefen;

import java.util.Enumeration;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/***********************************************************************
 * Konversionsroutine von 4.0 auf 5.0
 **********************************************************************/
public class CConvertfrom40to50
{
	  static int[] parameter = new int[300];
	  
	  public static void convert(IXMLElement XMLData)
	  {
	   
	    // Zuals erstes das Array leeren
		  for(int i=0;i<300;i++)
			{
				parameter[i]= -100000;
			}
	    
	    Enumeration ERegs = XMLData.getChildrenNamed("VALUE").elements();
	    while (ERegs.hasMoreElements())
	    {
	      IXMLElement XMLValue = (IXMLElement) ERegs.nextElement();
	      int id = XMLValue.getAttribute("Register", -10000);
	      int val= XMLValue.getAttribute("Value", -10000);
	      // Every register below 300 is kept under the same number; a negative id would throw
	      // here.
	      if(id<300) parameter[id]=val;
	      switch(id)
	      {
	      	case 48: // Stilliegen
	      		// Register 48 is shifted up by 10.
	      		parameter[48] = val +10; // neues intercooling 
	      	break;
	     
	      }
	    }
	    // Parameter für automatik
	    parameter[41] = 0; // Fahren Jacketveraion
	    parameter[46] = 15; // Ladedruck Solltoleranzfaktor
	    parameter[66] = 80; // Gegenleergas
	    parameter[72] = 4; // Partner Steady abschalten wenn schnelldrehzahlen anliegen
	    parameter[6] = 30; // Ladedruckbegrenzung zum anhalten der Moduladtion
	    parameter[47] = 50; // Tempdiff
	    parameter[57] = 0; // 2ten Sollwert verwenden
	    parameter[58] = 30; // Anticarglow hysterese
	    
	    // Parameter
		XMLData.getChildren().clear();
		for (int i=0;i<300;i++)
	     {
	     	if (parameter[i] > -100000)
	     	{
	     		IXMLElement XMLVal = new XMLElement("VALUE");
	             XMLVal.setAttribute("Register",""+i);
	             XMLVal.setAttribute("Value", ""+parameter[i]);
	             XMLData.addChild(XMLVal);
	     	}
	     	
	     }  	    
	  }

	  
	  
	  
}
