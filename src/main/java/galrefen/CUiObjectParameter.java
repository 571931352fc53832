package galrefen;

import java.util.Enumeration;
import java.util.Vector;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

import org.nfunk.jep.JEP;
import org.nfunk.jep.SymbolTable;
import org.nfunk.jep.Variable;

/**
 * Object to keep all definitions of a parameter together
 * 
 */
public class CUiObjectParameter implements ValueChangeListener
{
    /**
     * Eingang computes the value shown by the parent; each Formel in Ausgang writes a result to
     * its own register when the user sets a value.
     */
    public Formel Eingang;
    public Vector Ausgang;
    UiObject parent;
    private int myId;
    /**
     * Shared counter, pre-incremented, so the first id handed out is 100001; listener registration
     * and cleanup are keyed on this id.
     */
    public static int id_count=100000;
    /**
     * When true, adjustments made by this parameter itself also recompute the parent's display.
     */
    public boolean get_own_changes=false;
    
    /**
     * Create a new parameter
     *@param parent UiObject which uses this parameter;
     */
    public CUiObjectParameter(UiObject parent)
    {
        this.parent=parent;
        Ausgang=new Vector();
        myId=++id_count;
        // Register -1 with an empty formula marks a parameter with no input; setInitialValue then
        // does nothing.
        Eingang=new Formel(-1,"");
    }

    /**
     * Create a new parameter
     *@param parent UiObject which uses this parameter;
     *@param Register Parameter address
     */
    public CUiObjectParameter(UiObject parent, int Register)
    {
        this.parent=parent;
        Ausgang=new Vector();
        myId=++id_count;
        Eingang=new Formel(Register,"");
        // Only the register itself is watched; an unknown register leaves no listener.
        CParameter p=CParameter.getParameterFromId(Register);
        if (p!=null)
            p.addChangeListener(this,myId);
    }

    /**
     * Set up the parameter from a XML Element
     *@param parent UiObject which uses this parameter;
     */
    public CUiObjectParameter(UiObject parent,IXMLElement xml)
    {
        this.parent=parent;
        Ausgang=new Vector();
        myId=++id_count;
        
        // Missing EINGANG or AUSGANG elements throw NullPointerException to the caller.
        IXMLElement XMLEingang = xml.getFirstChildNamed("EINGANG");
        IXMLElement XMLEingangFormel=XMLEingang.getFirstChildNamed("FORMEL");
        Eingang = new Formel(XMLEingangFormel);
        
        IXMLElement XMLAusgang = xml.getFirstChildNamed("AUSGANG");
        Vector VXMLAusgang = XMLAusgang.getChildrenNamed("FORMEL");
        for (int i=0; i<VXMLAusgang.size(); i++)
            Ausgang.add(new Formel((IXMLElement)VXMLAusgang.get(i)));

        // Check if all registers are available and add a listener to them
        if (!resetupListeners())
            System.out.println("Die Formel greift auf nicht vorhandene Variablen zu!");
    }

    
    /**
     * Remove all listeners registered for this parameter
     *
     */
    public  void unregisterListeners() {
        CParameter.cleanupListenersForId(myId);
    }
    
    /**
     * rebuild all listeners registered for this parameter
     * @return true if all listeners could be set up, false if the equation contains invalid variables
     */
    public  boolean resetupListeners() {
        // Clears earlier registrations first so a rebuilt formula does not leave duplicate
        // listeners.
        CParameter.cleanupListenersForId(myId);

        JEP myParser = new JEP();
        
        //Setup standard functions and constants
        myParser.addStandardFunctions();
        myParser.addStandardConstants();
        
        //Add new functions
        myParser.addFunction("SetBit",new CMathFunctionSetBit());
        myParser.addFunction("ClearBit",new CMathFunctionClearBit());
        myParser.addFunction("SetBitValue",new CMathFunctionSetBitValue());
        myParser.addFunction("isBitSet",new CMathFunctionIsBitSet());
        
        // Setup unknown symbols
        myParser.setAllowUndeclared(true);        
        myParser.parseExpression(Eingang.getBerechnung());
        SymbolTable t=myParser.getSymbolTable();
        Enumeration en=t.elements();
        while (en.hasMoreElements())
        {
            Variable v = (Variable)en.nextElement();
            int id=0;
            // Get Id From variable
            try
            {
                // Variable names are one character followed by a register id, e.g. "p12" gives 12;
                // names with no number, such as "x" or constants, are skipped.
                id = Integer.parseInt(v.getName().substring(1));
                
                // Register parameter
                CParameter p=CParameter.getParameterFromId(id);
                     if (p!=null) p.addChangeListener(this,myId);
                else System.out.println("Invalid Id="+id);
                     // Stops at the first unknown register, so later variables in the table are
                     // not registered.
                     if (p==null) return false; //Unknown parameter
            } catch (NumberFormatException ex) {} // Invalid name -> ignored
        }
        return true;
    }

    /**
     * Set the parameter called *this* to the given value and update all
     * output parameters
     * @param value new value
     */
    public void setValue(double value)
    {
        JEP myParser = new JEP();
        
        //Setup standard functions and constants
        myParser.addStandardFunctions();
        myParser.addStandardConstants();
        
        //Add new functions
        myParser.addFunction("SetBit",new CMathFunctionSetBit());
        myParser.addFunction("ClearBit",new CMathFunctionClearBit());
        myParser.addFunction("SetBitValue",new CMathFunctionSetBitValue());
        myParser.addFunction("isBitSet",new CMathFunctionIsBitSet());
        // "x" is the value the user entered; output formulas can combine it with every parameter's
        // current value.
        myParser.addVariable("x",value);

        // Register references to all other variables
        CParameter.makeAllParametersAsVariables(myParser);

        for (int i=0; i<Ausgang.size(); i++)
        {
            Formel f=(Formel)Ausgang.get(i);
            myParser.parseExpression(f.getBerechnung());
            double result = myParser.getValue();
            // Results are tagged with myId so newValue can skip the change echoed back to this
            // parameter.
            CParameter.adjustParameter(new CAdjustment(myId,f.getRegister(),result));
        }
    }
    
    /* (non-Javadoc)
	 * @see galrefen.ValueChangeListener#newValue(galrefen.CAdjustment)
	 */
	public void newValue(CAdjustment a)
    {
        // Ignores adjustments this parameter caused itself unless get_own_changes is set; the
        // initial call uses source -1 and so always passes.
        if (myId!=a.getSourceID() || get_own_changes)
        {
            JEP myParser = new JEP();
        
            //Setup standard functions and constants
            myParser.addStandardFunctions();
            myParser.addStandardConstants();
        
            //Add new functions
            myParser.addFunction("SetBit",new CMathFunctionSetBit());
            myParser.addFunction("ClearBit",new CMathFunctionClearBit());
            myParser.addFunction("SetBitValue",new CMathFunctionSetBitValue());
            myParser.addFunction("isBitSet",new CMathFunctionIsBitSet());

            CParameter.makeAllParametersAsVariables(myParser);
            myParser.parseExpression(Eingang.getBerechnung());
            double result = myParser.getValue();
            parent.newValue((float)result);
        }
    }

    /**
     * Send a empty update to the parent (call newValue() without any adjustment)
     */
    public void setInitialValue()
    {
        // An empty input formula means nothing to show, so the parent is left as it is.
        if (Eingang.getBerechnung().length()>0)
            newValue(new CAdjustment(-1,0,0.0));
    }
    
    /**
     * Get a XML version of this parameter
     * @return XML represantation of this parameter
     *       
     */
	public IXMLElement getXML()
    {
        IXMLElement XMLParameter=new XMLElement("PARAMETER");
        
        IXMLElement XMLEingang=new XMLElement("EINGANG");
        XMLEingang.addChild(Eingang.getXML());
        XMLParameter.addChild(XMLEingang);
        
        IXMLElement XMLAusgang=new XMLElement("AUSGANG");
        for (int i=0; i<Ausgang.size(); i++)
        {
            Formel f=(Formel)Ausgang.get(i);
            XMLAusgang.addChild(f.getXML());
        }
        XMLParameter.addChild(XMLAusgang);

        return XMLParameter;
    }
}
