/*
 * Pairs a register number with a Berechnung string and converts to and from a FORMEL XML element;
 * missing attributes read back as an empty Berechnung and register 0.
 */
package galrefen;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public class Formel {
	
	private String Berechnung;
	private int Register;
	
	public Formel(int Register,String Berechnung) {
		super();
		this.Register = Register;		
		this.Berechnung = Berechnung;
	}
	
	public Formel(IXMLElement xml) {	
		Berechnung = xml.getAttribute("Berechnung",""); 
		Register =xml.getAttribute("Register",0); 
	}
	
	public String getBerechnung() {
		return Berechnung;
	}
	
	public int getRegister() {
		return Register;
	}

	public void setBerechnung(String berechnung) {
		Berechnung = berechnung;
	}
	
	/**
	 * Gibt die Formel als IXMLElement zurück 
	 * @return IXMLElement
	 */
	public IXMLElement getXML(){
		IXMLElement XMLFormel=new XMLElement("FORMEL");
		XMLFormel.setAttribute("Berechnung",Berechnung);		
		// The register is written as decimal text, which the XML constructor reads back as an int.
		XMLFormel.setAttribute("Register",Register+"");
		 
		return XMLFormel;		
	}	

	public void setRegister(int register) {
		Register = register;
	}
}
