/*
 * Rewrites a list of VALUE elements, each holding a Register and a Value attribute, from the older
 * register layout to the newer one, in place. check_version spots the newer layout by any register
 * from 200 to 203, and convert then returns at once. Otherwise convert gathers the values into a
 * static 300-slot array indexed by the new register number, moving some registers to new numbers
 * and adjusting some values, then sets fixed defaults. Finally it replaces every child of the
 * element with one VALUE per filled slot, in ascending register order.
 */
package galrefen;

import java.util.Enumeration;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public class CConvertfrom35to36
{
  /*******************************************************************
   *  Prüft, ob die Daten bereits mit 3.6 gespeichert wurden
   *****************************************************************************/
  public static boolean check_version(IXMLElement XMLData)
  {
    Enumeration ERegs = XMLData.getChildrenNamed("VALUE").elements();
    while (ERegs.hasMoreElements())
    {
      IXMLElement XMLValue = (IXMLElement) ERegs.nextElement();
      // A missing Register attribute yields -10000, which lies outside 200 to 203 and so never
      // counts as the newer layout.
      int id = XMLValue.getAttribute("Register", -10000);
      if((id>=200) && (id<204)) return true; // Files wurde mit 3.6 gespeichert
    }
    return false; // Müssen konvertieren, Werte wurden mit 3.5 gespeichert!
  }
  
  /**
   * Shared across calls and fully refilled at the start of each conversion, so results from an
   * earlier element never leak into a later one.
   */
  static int[] parameter = new int[300];
  
  public static void convert(IXMLElement XMLData)
  {
	if(check_version(XMLData)) return; // Nix zu konvertieren...
    // Zuals erstes das Array leeren
	  for(int i=0;i<300;i++)
		{
			// -100000 marks an empty slot, and only slots above it are written back, so a missing
			// Value attribute (-10000) is still written out.
			parameter[i]= -100000;
		}
    
    Enumeration ERegs = XMLData.getChildrenNamed("VALUE").elements();
    while (ERegs.hasMoreElements())
    {
      IXMLElement XMLValue = (IXMLElement) ERegs.nextElement();
      int id = XMLValue.getAttribute("Register", -10000);
      int val= XMLValue.getAttribute("Value", -10000);
      // Registers that match no case, such as 29 or 60, are not carried over into the rewritten
      // list.
      switch(id)
      {
        case 5:parameter[id]= val; break;
        case 4:parameter[209] = val;break;
        
        case 7:
        case 8:
          parameter[id] = val; break;
         // Diese waren drüben in die USB und OS Parameter gewandert
        case 0:
        case 1:
        case 2:           
        case 3:parameter[id] = val; break;
        case 49:parameter[207] = val;break;
        // For example, a stored 3 becomes (3 + 1) * 2 = 8 in register 222.
        case 53:parameter[222] = (val + 1) * 2;break;
           
        case 10:parameter[200] = val;break;
        case 11:parameter[201] = val;break;
        case 12:parameter[202] = val;break;
        case 13:parameter[203] = val;break;
        case 14:parameter[208] = val;break; // Gewicht
        case 15:parameter[206] = val;break;
        
        case 30: 
        case 31:
        case 32:
        case 33:
        case 34:
        case 35:parameter[id] = val;break;
        case 36:parameter[204] = val;break;
           
        case 37:
        case 38:
        case 39:
        case 40:    
        case 41:
        case 42:
        case 43:
        case 44:
        case 45:parameter[id] = val;break;
        case 46:parameter[205] = val;break;          
          
        case 50:
        case 51:              
        case 52:parameter[id] = val;break;
          
          
        case 54:
        case 55:        
        case 56:
        case 57:
        case 58:
        case 59:          
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 64:
        case 65:
        case 66:
        case 67:
        case 68:
        case 69:
        case 70:
        case 48:
          parameter[id] = val;break;
          
      case 47:// Spezial für Tempdifferenz!
      	if(val == -1) val = 0;
      	parameter[id] = val;break;
      case 71:// Spezial für steady fahren sollwert!
      	if(val == -1) val = 0;
      	parameter[id] = val;break;
      case 75:
      case 76:
      case 77:
      case 78: // Spezial step zeugs
      	if(val == -1) val = 0;
      	parameter[id] = val;break;
      	
      case 72:
      	parameter[id] = val;
      	break;
      case 6: // Steady logiken
      	// Bit 0 picks 12 or 20 for register 221, and bit 1 picks 0 or 1 for register 223; a value
      	// of 3 gives 12 and 0, while 0 gives 20 and 1.
      	if((val & 0x01)!=0) parameter[221] = 12; else parameter[221] = 20; // peak
      	if((val & 0x02)!=0) parameter[223] = 0;	else parameter[223] = 1;
      
          
      }
    }
    
    // Versorgungsspannung benötigt echten neuen defaultwert
    // Und auch das Intervall für 32mst
    // Und die Feldschwächung Sparen
    // Paar IO SAchen Definen
    // Und das steady 2 soll 64 heissen
    parameter[9] = 0;
    parameter[73] = 0;
    parameter[79] = 0x30;
    parameter[80] = 0;
    parameter[81] = 0;
    parameter[82] = 0;
    parameter[83] = 0;
    parameter[84] = 0;
    parameter[220] = 0;
    parameter[224] = 0;
    parameter[225] = 0;
    parameter[252] = 0;
    parameter[253] = 0;
    parameter[258] = 0;
    parameter[259] = 0;
    
    // Register 72 gets 64 both when it was read as 0 and when no register 72 was read at all.
    if((parameter[72] == 0)||(parameter[72]<=-100000))
    {
    	parameter[72]=64;
    }
    
    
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
