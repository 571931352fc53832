/*
 * Keeps the program's parameters in a static registry looked up by numeric id. Each parameter has
 * a value limited to a minimum and maximum, flags for loading, saving, serial transfer and
 * logging, and a type. The registry is filled from PAR children of an XML element and written back
 * with the same attribute names. A change arrives as a CAdjustment through adjustParameter, which
 * clamps the value and then notifies the global IDataInfoListener observers before the parameter's
 * own listeners. Exceptions from listeners are swallowed, so one failing listener does not stop
 * the rest.
 */
package galrefen;

import java.util.Vector;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

import org.nfunk.jep.JEP;

public class CParameter
{

  /**
   * Pairs a listener with an owner id, so that cleanupListenersForId can remove all listeners
   * registered under one id together.
   */
  public class Listener
  {
    ValueChangeListener listener;
    int Id;
    public Listener(ValueChangeListener l,int id){Id=id;listener=l;}
  }
  /**
   * Lookup is linear, and with duplicate ids the earliest entry wins.
   */
  public static Vector allParameter=new Vector();
  private static Vector AllChangeListeners=new Vector();
  String sName;
  int id;
  int value;
  Vector ChangeListeners;
  public boolean setOnLoad;
  public boolean readOnSave;
  public boolean sendSerial;
  public boolean sendSerialOptimize;
  public boolean reciveSerial;
  public boolean log;
  public int minimum;
  public int maximum;
  public int type;
  /**
   * log keeps Java's default false here, while the XML constructor defaults it to true.
   */
  public CParameter(String sName,int id)
  {
    this.sName=sName;
    this.id=id;
    this.value=0;
    ChangeListeners=new Vector();
    setOnLoad=true;
    readOnSave=true;
    sendSerial=true;
    sendSerialOptimize=true;
    reciveSerial=true;
    minimum=-127;
    maximum=127;
    type=0;
  }

  /**
   * A missing attribute takes its default. A flag is true only when its text equals "true"
   * ignoring case, so "yes" reads as false.
   */
  public CParameter(IXMLElement XMLInit)
  {
    sName=XMLInit.getAttribute("Name","NoName");
    id=XMLInit.getAttribute("Id",-1);
    value=XMLInit.getAttribute("Value",0);
    setOnLoad=XMLInit.getAttribute("SetOnLoad","true").equalsIgnoreCase("true");
    readOnSave=XMLInit.getAttribute("ReadOnSave","true").equalsIgnoreCase("true");
    sendSerial=XMLInit.getAttribute("SendSerial","true").equalsIgnoreCase("true");
    sendSerialOptimize=XMLInit.getAttribute("SendSerialOptimize","true").equalsIgnoreCase("true");
    reciveSerial=XMLInit.getAttribute("ReciveSerial","true").equalsIgnoreCase("true");
    minimum=XMLInit.getAttribute("Minimum",-127);
    maximum=XMLInit.getAttribute("Maximum",127);
    type=XMLInit.getAttribute("Type",0);
    log=XMLInit.getAttribute("Log","true").equalsIgnoreCase("true");
    ChangeListeners=new Vector();
  }

  /**
   * Clamps and writes the result back into the adjustment: with the range -127 to 127, an incoming
   * 200 becomes 127, and listeners see 127.
   */
  public void adjust(CAdjustment adjustment)
  {
    value=adjustment.getValue();
    if(value<minimum)value=minimum;
    if(value>maximum)value=maximum;
    adjustment.setValue(value);
    for(int i=0;i<AllChangeListeners.size();i++)
    {
      try
      {
        IDataInfoListener l=(IDataInfoListener)AllChangeListeners.get(i);
        l.newValue(this,adjustment);
      }
      catch(Exception k){}
    }
  }

  public void addChangeListener(ValueChangeListener l,int id)
  {
    ChangeListeners.add(new Listener(l,id));
  }

  public IXMLElement getXML()
  {
    IXMLElement XMLParameter = new XMLElement("PAR");
    XMLParameter.setAttribute("Name",sName);
    XMLParameter.setAttribute("Id",""+id);
    XMLParameter.setAttribute("Value",""+value);
    XMLParameter.setAttribute("SetOnLoad",""+setOnLoad);
    XMLParameter.setAttribute("ReadOnSave",""+readOnSave);
    XMLParameter.setAttribute("SendSerial",""+sendSerial);
    XMLParameter.setAttribute("SendSerialOptimize",""+sendSerialOptimize);
    XMLParameter.setAttribute("ReciveSerial",""+reciveSerial);
    XMLParameter.setAttribute("Minimum",""+minimum);
    XMLParameter.setAttribute("Maximum",""+maximum);
    XMLParameter.setAttribute("Type",""+type);
    XMLParameter.setAttribute("Log",""+log);
    
    return XMLParameter;    
  }

  /**
   * Returns null when no parameter has the id.
   */
  public static CParameter getParameterFromId(int id)
  {
    for(int i=0;i<allParameter.size();i++)
    {
      CParameter p=(CParameter)allParameter.get(i);
      if(p.id==id)return p;
    } 
    return null;
  }

  /**
   * An unknown id is ignored without notice.
   */
  public static void adjustParameter(CAdjustment adjustment)
  {
    CParameter p=CParameter.getParameterFromId(adjustment.getParameter());
    if(p==null)return;
    p.adjust(adjustment);
    for(int k=0;k<p.ChangeListeners.size();k++)
    {
      try
      {
        Listener l=(Listener)p.ChangeListeners.get(k);
        l.listener.newValue(adjustment);
      }
      catch(Exception e){}
    }
  }

  /**
   * Registers each value as "R" plus its id, for example R109, with the values current at the time
   * of the call.
   */
  public static void makeAllParametersAsVariables(JEP parser)
  {
    for(int i=0;i<allParameter.size();i++)
    {
      CParameter p=(CParameter)allParameter.get(i);
      parser.addVariable("R"+p.id,p.value);
    } 
  }

  /**
   * Appends to the registry without clearing it, so a second call duplicates ids and lookups keep
   * returning the earlier entries.
   */
  public static void setAllXML(IXMLElement XMLParameter)
  {
    Vector vParams=XMLParameter.getChildrenNamed("PAR");
    for(int i=0;i<vParams.size();i++)
    {
      IXMLElement XMLPar=(IXMLElement)vParams.get(i);
      allParameter.add(new CParameter(XMLPar));
    }
  }

  public static IXMLElement getAllXML()
  {
    IXMLElement XMLParameter = new XMLElement("PARAMETER");
    for(int i=0;i<allParameter.size();i++)
    {
      CParameter p=(CParameter)allParameter.get(i);
      XMLParameter.addChild(p.getXML());
    }
    return XMLParameter;
  }

  /**
   * Searches every parameter, not just one.
   */
  public static void cleanupListenersForId(int id)
  {
    for(int i=0;i<allParameter.size();i++)
    {
      CParameter p=(CParameter)allParameter.get(i);
      for(int k=0;k<p.ChangeListeners.size();k++)
      {
        Listener l=(Listener)p.ChangeListeners.get(k);
        if(l.Id==id)
        {
          p.ChangeListeners.remove(k);
          // nach dem Entfernen rutscht das naechste Element auf Index k
          k--;
        }
      }
    } 
  }

  public static void addAllChangeListener(IDataInfoListener listener)
  {
    AllChangeListeners.add(listener);
  }

  /**
   * Removes only the first entry equal to the listener.
   */
  public static void removeAllChangeListener(IDataInfoListener listener)
  {
    AllChangeListeners.remove(listener);
  }

  public int getType()
  {
    return this.type;
  }
}
