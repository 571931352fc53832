package ralvabex;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

/**
 * The serial primitives, in plain Java: a port is the device file of a tty (/dev/ttyS0,
 * /dev/ttyUSB0, a pseudo terminal or a link to one), opened read/write; its line settings are
 * made with stty. A handle is a number > 0 standing for one opened device.
 */
public class SerialFunction
  {
    /**
     * One opened device.
     */
    static class Device
      {
        String name;
        RandomAccessFile file;
        InputStream in;
      }

    /**
     * Maps a handle to its Device. Every access holds the SerialFunction.class lock.
     */
    private static HashMap handles=new HashMap();
    /**
     * Handles start at 1 and only count up, so they are > 0 and a closed handle is not handed out
     * again.
     */
    private static long next_handle=1;

    /**
     * The outcome of the last WriteFile: 0 ok, 6 invalid handle, 31 device error (the Windows
     * numbers).
     */
    private static int last_error=0;

    /**
     * Nothing to load: the primitives are plain Java.
     */
    public static void Init()
      {
      }

    public static boolean isWindows()
      {
        return System.getProperty("os.name","").toLowerCase().startsWith("windows");
      }

    public static int GetLastError()
      {
        return last_error;
      }

    private static synchronized Device getDevice(long handle)
      {
        // The long handle is boxed to Long, the same key type that CreateFile puts in. An int key
        // would box to Integer and find nothing.
        return (Device)handles.get(handle);
      }

    /**
     * Opens the device. mode 3 = read and write (the only mode used); a file that does not
     * exist is not created. Returns a handle > 0, or -1.
     */
    public static long CreateFile(String device,int mode)
      {
        try
          {
            // RandomAccessFile would create a missing file: only existing devices are opened.
            if (!Files.exists(Paths.get(device)))
              return -1;
            Device d=new Device();
            d.name=device;
            // A mode without bit 2 opens the file read-only, and writes then fail.
            d.file=new RandomAccessFile(device,(mode&2)!=0 ? "rw" : "r");
            // The stream shares the file descriptor of file, so the close in CloseFile also ends
            // reads through in.
            d.in=new FileInputStream(d.file.getFD());
            long h;
            synchronized (SerialFunction.class)
              {
                h=next_handle++;
                handles.put(h,d);
              }
            return h;
          }
        catch (Exception ex)
          {
            return -1;
          }
      }

    public static boolean CloseFile(long handle)
      {
        Device d;
        synchronized (SerialFunction.class)
          {
            // The handle is removed under the lock. A second close of the same handle then returns
            // false, and ReadFile or WriteFile see it as unknown.
            d=(Device)handles.remove(handle);
          }
        if (d==null)
          return false;
        try
          {
            d.file.close();
            return true;
          }
        catch (IOException ex)
          {
            return false;
          }
      }

    /**
     * Sets the line: baud, 8 data bits, no parity, 1 stop bit, raw, no echo, modem lines ignored,
     * no handshake (the only handshake used is 0 = none).
     */
    public static boolean SerialSetup(long handle,int baud,int handshake)
      {
        Device d=getDevice(handle);
        if (d==null)
          return false;
        try
          {
            // This needs an stty program that accepts -F. If stty cannot be started, the exception
            // is caught and false is returned. The handshake argument is not used.
            Process pr=new ProcessBuilder("stty","-F",d.name,""+baud,"raw","-echo","cs8","-parenb",
                                          "-cstopb","clocal","-crtscts","-ixon","-ixoff")
                .redirectErrorStream(true).start();
            // All output is read before waitFor, so stty cannot stall on a full pipe.
            String out=new String(pr.getInputStream().readAllBytes());
            if (pr.waitFor()!=0)
              {
                System.out.println("stty "+d.name+": "+out);
                return false;
              }
            return true;
          }
        catch (Exception ex)
          {
            ex.printStackTrace();
            return false;
          }
      }

    /**
     * Writes len bytes of buffer. Returns the number written, or -1.
     */
    public static int WriteFile(long handle,byte[] buffer,int len)
      {
        Device d=getDevice(handle);
        if (d==null)
          {
            // last_error is one static value shared by all ports, so it shows the outcome of the
            // most recent write on any port.
            last_error=6;
            return -1;
          }
        try
          {
            // RandomAccessFile.write either writes all len bytes or throws, which is why len is
            // returned.
            d.file.write(buffer,0,len);
            last_error=0;
            return len;
          }
        catch (IOException ex)
          {
            last_error=31;
            return -1;
          }
      }

    /**
     * Reads what has arrived, at most len bytes, without waiting: returns the number read, 0 if
     * nothing is there, -1 if the handle is closed or the device failed. (A thread blocked in a
     * tty read could not be woken by CloseFile, hence no blocking read.)
     */
    public static int ReadFile(long handle,byte[] buffer,int len)
      {
        Device d=getDevice(handle);
        if (d==null)
          return -1;
        try
          {
            int n=d.in.available();
            if (n<=0)
              return 0;
            // This reads at most the smaller of what is available and len, e.g. 300 available with
            // len 256 gives 256.
            n=d.in.read(buffer,0,Math.min(n,len));
            return n;
          }
        catch (IOException ex)
          {
            return -1;
          }
      }
  }
