package ralvabex;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import galrefen.CXMLHelper;
import net.n3.nanoxml.IXMLElement;

/**
 * The serial ports that can be chosen and the chosen one. The choice is kept across runs in
 * portlist.xml in the working folder (the PORT element of the selected port).
 */
public class Portlist
  {
    /**
     * This is created on the first getInstance call, not when the class is loaded.
     */
    private static Portlist myInstance;

    static final String FILE_NAME="portlist.xml";

    private Vector ports=new Vector();
    private Port selected=null;

    private Portlist()
      {
        try
          {
            // A saved choice becomes a new Port whose tested flag is false. It is never one of the
            // objects in ports, so the two are matched by name.
            File f=new File(FILE_NAME);
            if (f.exists())
              selected=new Port(CXMLHelper.loadXML(f));
          }
        catch (Exception ex)
          {
            ex.printStackTrace();
          }
        // Scanning after loading means the saved name is added to the candidates even when it is
        // not a usual name.
        scanPorts();
        // Nothing chosen yet: the first port that opens, else the first there is.
        if (selected==null)
          {
            for (int i=0;i<ports.size() && selected==null;i++)
              if (((Port)ports.get(i)).isTested())
                selected=(Port)ports.get(i);
            if (selected==null && ports.size()>0)
              selected=(Port)ports.get(0);
          }
      }

    /**
     * Synchronized, so callers on different threads get one and the same instance.
     */
    public static synchronized Portlist getInstance()
      {
        if (myInstance==null)
          myInstance=new Portlist();
        return myInstance;
      }

    /**
     * Builds the list of candidate ports again and tries to open each.
     */
    public void scanPorts()
      {
        Vector names=new Vector();
        if (SerialFunction.isWindows())
          {
            // On Windows COM1 to COM16 are always listed, and each is opened once to test it.
            for (int i=1;i<=16;i++)
              names.add("COM"+i);
          }
        else
          {
            // File.list returns null when /dev cannot be read, so the list is then empty.
            String[] dev=new File("/dev").list();
            if (dev==null)
              dev=new String[0];
            Arrays.sort(dev,new Comparator()
              {
                public int compare(Object a,Object b)
                  {
                    return sortKey((String)a).compareTo(sortKey((String)b));
                  }
              });
            // Only whole names match, e.g. ttyS0, ttyUSB0 or ttyACM12, but not tty1 or ttyS.
            for (int i=0;i<dev.length;i++)
              if (dev[i].matches("tty(S|USB|ACM)[0-9]+"))
                names.add("/dev/"+dev[i]);
          }
        // The chosen port is offered even if it is none of the usual names.
        if (selected!=null && !names.contains(selected.getName()))
          names.add(selected.getName());

        Vector list=new Vector();
        for (int i=0;i<names.size();i++)
          {
            Port p=new Port((String)names.get(i));
            p.testPort();
            list.add(p);
          }
        // The list is replaced, not changed in place, so a Vector handed out earlier keeps the old
        // Port objects.
        ports=list;
      }

    /**
     * ttyS10 after ttyS9: the number is compared as a number.
     */
    private static String sortKey(String name)
      {
        Matcher m=Pattern.compile("([^0-9]*)([0-9]+)").matcher(name);
        // The number is padded to 8 digits, e.g. "ttyS9" gives "ttyS00000009" and "ttyS10" gives
        // "ttyS00000010", so the strings compare like the numbers.
        if (m.matches())
          return m.group(1)+String.format("%08d",Long.parseLong(m.group(2)));
        return name;
      }

    /**
     * The candidate ports (Port objects), tested when the list was built.
     */
    public Vector getPorts()
      {
        return ports;
      }

    /**
     * The name of the chosen port, or "" if there is none.
     */
    public String getSelectedPort()
      {
        if (selected==null)
          return "";
        return selected.getName();
      }

    /**
     * Chooses the port and saves the choice.
     */
    public void setSelectedPort(Port port)
      {
        // A null port clears the choice. getXML then throws, and that exception is only printed,
        // so nothing is saved.
        selected=port;
        try
          {
            CXMLHelper.saveXML(new File(FILE_NAME),port.getXML());
          }
        catch (Exception ex)
          {
            ex.printStackTrace();
          }
      }
  }
