/*
 * Wraps a serial port name and the native handle obtained through SerialFunction. Each constructor
 * derives DeviceName from the name. Open stores the handle that Setup, Write, StartReadThread and
 * Close then use, so Open has to succeed before those calls. Optional trace output sends hex dumps
 * of writes to a per-port log file, and the port's name and tested flag can be written out as XML.
 */
package ralvabex;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public class Port 
  {
    String Name="";
    String DeviceName="";
    boolean tested=false;

    /**
     * The handle stays 0 until Open is called; a value greater than 0 counts as an opened device.
     */
    long handle=0;

    ReadThread read_thread=null;

    boolean trace_enabled=false;
    PrintWriter pw_log;

    /**
     *  Create a new port with Name Name
     * @param Name 
     */
    public Port(String Name)
     {
      if (trace_enabled)
      try
        {
          pw_log=new PrintWriter(new FileWriter(new File(Name.replaceAll("\\p{Punct}","_")+"log.txt")));
        }
      catch (java.io.IOException ex)
        {
          ex.printStackTrace();
        }
      this.Name=Name;
      tested=false;
      if (SerialFunction.isWindows())
        try
        {
          // For example, "com3: " is trimmed and upper-cased to "COM3:", group 1 is "3", and
          // DeviceName becomes \\.\COM3; with no match, m.group throws IllegalStateException, and
          // the catch keeps the raw name.
          Pattern p = Pattern.compile("COM([0-9]+)");
          Matcher m = p.matcher(Name.toUpperCase().trim());
          m.find();
          String sPortNo=m.group(1);
          DeviceName="\\\\.\\COM"+sPortNo;
        }
        catch (Exception ex)
        {
          DeviceName=Name;
        }
      else
        DeviceName=Name;
     }
    public Port(IXMLElement xml)
     {
       // Only the Name attribute is read, with "???" as the default, and tested starts false even
       // if the XML stored "Tested".
       Name=xml.getAttribute("Name","???");
      if (trace_enabled)
      try
        {
          pw_log=new PrintWriter(new FileWriter(new File(Name.replaceAll("\\p{Punct}","_")+"log.txt")));
        }
      catch (java.io.IOException ex)
        {
          ex.printStackTrace();
        }
       tested=false;
      if (SerialFunction.isWindows())
        try
        {
          Pattern p = Pattern.compile("COM([0-9]+)");
          Matcher m = p.matcher(Name.toUpperCase().trim());
          m.find();
          String sPortNo=m.group(1);
          DeviceName="\\\\.\\COM"+sPortNo;
        }
        catch (Exception ex)
        {
          DeviceName=Name;
        }
      else
        DeviceName=Name;
     }
    public void testPort()
      {
        // The device is opened with access code 3 and closed again at once; only the tested flag
        // records the result, and the handle field is left unchanged.
        long h=SerialFunction.CreateFile(DeviceName,3);
        if (h>0)
          {
            SerialFunction.CloseFile(h);
            tested=true;
          }
        else
          tested=false;
      }

    public String getName()
      {
        return Name;
      }
    public long getHandle()
     {
        return handle;
     }
    public boolean isTested()
      {
         return tested;
      }
    public String toString()
      {
        return "Port "+Name+"tested="+tested;
      }

    public IXMLElement getXML()
       {
         IXMLElement xml=new net.n3.nanoxml.XMLElement("PORT");
         xml.setAttribute("Name",Name);
         // tested is written as the text "true" or "false".
         xml.setAttribute("Tested",""+tested);
         return xml;
       }

    public boolean Open()
      {
        // Each call overwrites handle, so calling it again without Close leaves the earlier handle
        // unreferenced here.
        handle=SerialFunction.CreateFile(DeviceName,3);
        if (handle>0)
          {
            return true;
          }
        else
          {
            return false;
          }
      }
    public void Setup(int baud,int handshake)
      {
        SerialFunction.SerialSetup(handle,baud,handshake);
      }
    public void Close()
      {
       // The handle field keeps its old value after closing, and the read thread is stopped only
       // if StartReadThread created one.
       SerialFunction.CloseFile(handle);
       if (read_thread!=null)
          read_thread.stopRead();
      }
    public void StartReadThread(ReadListener read_listener)
      {
        // Each call creates a new ReadThread bound to the current handle, so it has to come after
        // a successful Open.
        read_thread=new ReadThread(handle,this);
        read_thread.addReadListener(read_listener);
      }

    /**
     * The method is synchronized so that concurrent callers do not interleave their native writes
     * or their log lines; the bytes come from the platform default charset.
     */
    public synchronized int Write(String data)
      {
        byte[] buffer=data.getBytes();
        // Logging needs pw_log, which setTrace_enabled opens when the trace is switched on.
        if (trace_enabled)
          {
            pw_log.print("write ->");
            for (int i=0;i<buffer.length;i++)
              pw_log.print(Integer.toHexString(buffer[i])+" ");
          }
        int erg=SerialFunction.WriteFile(handle,buffer,buffer.length);
        if (trace_enabled)
          {
            pw_log.println("  ok");
            pw_log.print("  anz="+erg);
            pw_log.println("  Error="+SerialFunction.GetLastError());
            pw_log.flush();
          }
        return erg;
      }
    public ReadThread getRead_thread()
      {
        return read_thread;
      }

    public boolean isTrace_enabled()
      {
        return trace_enabled;
      }

    public void setTrace_enabled(boolean trace_enabled)
      {
        if (trace_enabled && pw_log==null)
        try
          {
            // The log file name is the port name with each punctuation character replaced by "_"
            // plus "log.txt", so "COM3:" gives "COM3_log.txt"; FileWriter truncates any existing
            // file.
            pw_log=new PrintWriter(new FileWriter(new File(Name.replaceAll("\\p{Punct}","_")+"log.txt")));
          }
        catch (java.io.IOException ex)
          {
            ex.printStackTrace();
          }
        // Tracing switches on only if a writer exists, so a failed open leaves it off, and
        // switching it off keeps the writer for later reuse.
        this.trace_enabled = trace_enabled && pw_log!=null;
      }
  }
