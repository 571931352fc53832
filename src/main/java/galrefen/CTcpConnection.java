/*
 * Keeps one TCP connection to a server on a fixed port and exchanges XML documents over it. Each
 * document is followed by a line that starts with a colon, which marks its end. The constructor
 * connects and starts this thread, whose run method collects incoming lines, parses each completed
 * block and hands the resulting element to every registered listener. send writes outgoing
 * elements in the same framing. When the stream ends, a read fails or close is called, run shuts
 * the streams and tells each listener that the connection is closed.
 */
package galrefen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;

import javax.swing.JOptionPane;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.IXMLReader;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLParserFactory;
import net.n3.nanoxml.XMLWriter;

public class CTcpConnection extends Thread {
  Socket socket;
  InputStream is;
  BufferedReader br;
  OutputStream os;
  PrintWriter pw;
  public boolean active = true;
  boolean exit_on_break = true;
  boolean auto_time_sync = true;
  
  String sAdress;

  Vector dataListeners = new Vector();

  /**
   * On failure the error is shown in a dialog and the thread is never started, leaving the stream
   * fields null.
   */
  public CTcpConnection(String host) {
    try
    {
      InetAddress addr = InetAddress.getByName(host);
      socket = new Socket(addr, 20173);
      // Disables Nagle's algorithm so short messages go out without waiting to be batched with
      // later data.
      socket.setTcpNoDelay(true);
      System.out.println("Connected to: "+socket.getInetAddress().toString());
      sAdress = socket.getInetAddress().toString();
      is = socket.getInputStream();
      br = new BufferedReader(new InputStreamReader(is));
      os = socket.getOutputStream();
      pw = new PrintWriter(os);
      start();
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
      JOptionPane.showMessageDialog(null,
                                    "Unable to connect to VBar Server on "+host+" "+ex.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Synchronized so two callers cannot interleave the lines of their messages; the flush pushes
   * the whole block, end marker included, out at once.
   */
  public synchronized void send(IXMLElement XMLdata)
  {
    try
    {
      XMLWriter writer = new XMLWriter(pw);
      writer.write(XMLdata, false);
      pw.println();
      pw.println(":");
      pw.flush();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  public void run() {
    StringBuffer buffer = new StringBuffer(10000);
    String str="";

    // Continuous loop that checks for input from
    // the server
    while (active) {
      try {
        // Lines are collected in the buffer until a marker line arrives; the marker line's own
        // text is never added to the parsed document.
        str = br.readLine();
        if (str == null)
        {
          // Broken connection
          active = false;
        }
        else
        if (str.startsWith(":"))
        {
          // Transmission successfull
          // Now decode the received data
          StringReader sr = null;
          IXMLReader reader = null;
          IXMLParser parser = null;
          IXMLElement XMLData;
          try
          {
            parser = XMLParserFactory.createDefaultXMLParser();
            sr = new StringReader(buffer.toString());
            reader = new StdXMLReader(sr);
            parser.setReader(reader);
            XMLData = (IXMLElement)parser.parse();
            sr.close();
            if (XMLData!=null)
            {
              for (int i=0;i<dataListeners.size();i++)
              {
                ITcpDataListener l = (ITcpDataListener)dataListeners.get(i);
                // Listeners run on this reading thread, so a slow listener delays the reading of
                // further messages.
                l.XMLDataChanged(XMLData);
              }
            }
          }
          catch (Exception ex2)
          {
            ex2.printStackTrace();
            System.out.println("Buffer="+buffer.toString());
          }
          // The buffer is reset whether or not parsing succeeded, so one malformed block does not
          // spill into the next.
          buffer = new StringBuffer(10000);
        }
        else
          buffer.append(str + "\n");
      }
      catch (IOException ex) {
        ex.printStackTrace();
        active = false;
      }
    }

    // Close the connection
    pw.close();
    try {os.close(); } catch (IOException e) {}
    try {br.close(); } catch (IOException e) {}
    try {is.close(); } catch (IOException e) {}
    try {socket.close(); } catch (IOException e) {}
    System.out.println("Connection closed");
    // Listeners are told only after the socket is closed, whichever way the loop ended.
    for (int i=0;i<dataListeners.size();i++)
    {
      ITcpDataListener l = (ITcpDataListener)dataListeners.get(i);
      l.ConnectionClosed();
    }
  }
  public void close()
  {
    // Clearing active stops the loop after the current read, and closing the socket also ends a
    // read that is blocked. run then finishes its own cleanup, where repeated close failures are
    // ignored, and notifies the listeners.
    active = false;
    try {pw.close(); } catch (Exception e){}
    try {os.close(); } catch (Exception e){}
    try {br.close(); } catch (Exception e){}
    try {is.close(); } catch (Exception e){}
    try {socket.close(); } catch (Exception e){}
  }
  void addDataListener(ITcpDataListener listener)
  {
    dataListeners.add(listener);
  }
  void removeDataListener(ITcpDataListener listener)
  {
    dataListeners.remove(listener);
  }
}
