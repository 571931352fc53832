// Stand-in for the online update server that CSoftwareSelector reaches over CTcpConnection (port 20173).
// Answers from a folder: index.xml (ENTRY Serial File + the row attributes) and the firmware files it names.
// Messages both ways: one XML element, then a line ":". Start: standin.CUpdateServer [--port N] [--dir stubs/update]
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLElement;
import net.n3.nanoxml.XMLParserFactory;
import net.n3.nanoxml.XMLWriter;

/**
 * Each accepted connection runs on its own thread, which first sends an INIT element with the
 * current time and a random six-digit Ref. It then answers GET_SOFTWARE with the matching index
 * rows, minus their Serial and File attributes. It answers USER_FIRMWARE with the installed file
 * for the requested option, or with an ERROR child if there is none.
 */
public class CUpdateServer extends Thread {
  static File dir = new File("stubs/update");
  Socket socket;
  PrintWriter pw;

  public static void main(String[] args) throws Exception {
    int port = 20173;
    for (int i = 0; i + 1 < args.length; i += 2) {
      if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
      else if (args[i].equals("--dir")) dir = new File(args[i + 1]);
    }
    // Binds to the loopback address only, so unlike the online server it accepts connections from
    // this machine alone.
    ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
    System.out.println("Update server on 127.0.0.1:" + port + ", folder " + dir.getAbsolutePath());
    while (true) new CUpdateServer(server.accept()).start();
  }

  CUpdateServer(Socket socket) { this.socket = socket; }

  static IXMLElement parse(String text) throws Exception {
    IXMLParser parser = XMLParserFactory.createDefaultXMLParser();
    parser.setReader(new StdXMLReader(new StringReader(text)));
    return (IXMLElement) parser.parse();
  }

  void send(IXMLElement e) throws Exception {
    new XMLWriter(pw).write(e, false);
    pw.println();
    pw.println(":");
    pw.flush();
  }

  /** Index entries for this serial (or Serial="*"), read anew per request. */
  static Vector entries(String serial) throws Exception {
    Vector v = new Vector();
    IXMLElement index = parse(new String(Files.readAllBytes(new File(dir, "index.xml").toPath()), "UTF-8"));
    for (int i = 0; i < index.getChildrenCount(); i++) {
      IXMLElement e = index.getChildAtIndex(i);
      String s = e.getAttribute("Serial", "*");
      if (s.equals("*") || s.equalsIgnoreCase(serial)) v.add(e);
    }
    return v;
  }

  public void run() {
    String peer = socket.getRemoteSocketAddress().toString();
    try {
      BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      pw = new PrintWriter(socket.getOutputStream());
      IXMLElement init = new XMLElement("INIT");
      init.setAttribute("Date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
      init.setAttribute("Ref", "" + (100000 + new Random().nextInt(900000)));
      System.out.println(peer + " connect: INIT Date=" + init.getAttribute("Date", "") + " Ref=" + init.getAttribute("Ref", ""));
      send(init);
      StringBuffer buffer = new StringBuffer();
      String str;
      while ((str = br.readLine()) != null) {
        if (!str.startsWith(":")) { buffer.append(str + "\n"); continue; }
        IXMLElement req = parse(buffer.toString());
        buffer = new StringBuffer();
        if (req.getName().equalsIgnoreCase("GET_SOFTWARE")) {
          String serial = req.getContent() == null ? "" : req.getContent().trim();
          IXMLElement result = new XMLElement("RESULT");
          IXMLElement set = new XMLElement("SET");
          result.addChild(set);
          Vector v = entries(serial);
          for (int i = 0; i < v.size(); i++) {
            IXMLElement e = (IXMLElement) v.get(i);
            IXMLElement row = new XMLElement("row");
            for (Enumeration n = e.enumerateAttributeNames(); n.hasMoreElements();) {
              String name = (String) n.nextElement();
              if (!name.equals("Serial") && !name.equals("File")) row.setAttribute(name, e.getAttribute(name, ""));
            }
            set.addChild(row);
          }
          System.out.println(peer + " GET_SOFTWARE serial=" + serial + " -> RESULT with " + v.size() + " rows");
          send(result);
        } else if (req.getName().equalsIgnoreCase("USER_FIRMWARE")) {
          String serial = req.getAttribute("Serial", "");
          String option = req.getAttribute("Option", "");
          IXMLElement answer = new XMLElement("USER_FIRMWARE");
          String file = null;
          Vector v = entries(serial);
          for (int i = 0; i < v.size(); i++) {
            IXMLElement e = (IXMLElement) v.get(i);
            if (e.getAttribute("index_dev_option", "").equals(option) && e.getAttribute("installed", "").equals("1"))
              file = e.getAttribute("File", null);
          }
          File f = file == null ? null : new File(dir, file);
          if (f != null && f.isFile()) {
            answer.setContent(new String(Files.readAllBytes(f.toPath()), "ISO-8859-1"));
          } else {
            IXMLElement error = new XMLElement("ERROR");
            error.setContent("No firmware for serial " + serial + " option " + option);
            answer.addChild(error);
          }
          System.out.println(peer + " USER_FIRMWARE serial=" + serial + " option=" + option + " -> "
                             + (answer.hasChildren() ? "ERROR" : f.getName()));
          send(answer);
        } else {
          System.out.println(peer + " " + req.getName() + " ignored");
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    try { socket.close(); } catch (Exception e) {}
    System.out.println(peer + " closed");
  }
}
