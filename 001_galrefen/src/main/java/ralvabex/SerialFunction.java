package ralvabex;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.util.HashMap;

/**
 * The serial primitives, in plain Java: a port is the device file of a tty (/dev/ttyS0,
 * /dev/ttyUSB0, a pseudo terminal or a link to one), opened read/write; its line settings are
 * made with stty. A handle is a number > 0 standing for one opened device; the error codes of
 * GetLastError follow the Windows numbers (0 ok, 2 not found, 5 access denied, 6 invalid handle,
 * 31 device error).
 */
public class SerialFunction
  {
    public static final int ERROR_SUCCESS=0;
    public static final int ERROR_FILE_NOT_FOUND=2;
    public static final int ERROR_ACCESS_DENIED=5;
    public static final int ERROR_INVALID_HANDLE=6;
    public static final int ERROR_GEN_FAILURE=31;

    /**
     * One opened device.
     */
    static class Device
      {
        String name;
        RandomAccessFile file;
        InputStream in;
      }

    private static HashMap<Long,Device> handles=new HashMap<Long,Device>();
    private static long next_handle=1;

    /**
     * Like Windows, the last error is kept per thread.
     */
    private static ThreadLocal<Integer> last_error=ThreadLocal.withInitial(() -> ERROR_SUCCESS);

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

    private static void setLastError(int error)
      {
        last_error.set(error);
      }

    public static int GetLastError()
      {
        return last_error.get();
      }

    private static synchronized Device getDevice(long handle)
      {
        return handles.get(handle);
      }

    /**
     * Opens the device. mode 3 = read and write (the only mode used); a file that does not
     * exist is not created. Returns a handle > 0, or -1 (see GetLastError).
     */
    public static long CreateFile(String device,int mode)
      {
        try
          {
            // RandomAccessFile would create a missing file: only existing devices are opened.
            if (!Files.exists(Paths.get(device)))
              throw new NoSuchFileException(device);
            Device d=new Device();
            d.name=device;
            d.file=new RandomAccessFile(device,(mode&2)!=0 ? "rw" : "r");
            d.in=new FileInputStream(d.file.getFD());
            long h;
            synchronized (SerialFunction.class)
              {
                h=next_handle++;
                handles.put(h,d);
              }
            setLastError(ERROR_SUCCESS);
            return h;
          }
        catch (NoSuchFileException ex)
          {
            setLastError(ERROR_FILE_NOT_FOUND);
          }
        catch (java.io.FileNotFoundException ex)
          {
            // RandomAccessFile reports every failed open this way; the message names the cause.
            String msg=""+ex.getMessage();
            if (msg.indexOf("Permission denied")>=0)
              setLastError(ERROR_ACCESS_DENIED);
            else if (msg.indexOf("No such file")>=0)
              setLastError(ERROR_FILE_NOT_FOUND);
            else
              setLastError(ERROR_GEN_FAILURE);
          }
        catch (Exception ex)
          {
            setLastError(ERROR_GEN_FAILURE);
          }
        return -1;
      }

    public static boolean CloseFile(long handle)
      {
        Device d;
        synchronized (SerialFunction.class)
          {
            d=handles.remove(handle);
          }
        if (d==null)
          {
            setLastError(ERROR_INVALID_HANDLE);
            return false;
          }
        try
          {
            d.file.close();
            setLastError(ERROR_SUCCESS);
            return true;
          }
        catch (IOException ex)
          {
            setLastError(ERROR_GEN_FAILURE);
            return false;
          }
      }

    /**
     * Sets the line: baud, 8 data bits, no parity, 1 stop bit, raw, no echo, modem lines ignored.
     * handshake 0 = none, 1 = RTS/CTS, 2 = XON/XOFF.
     */
    public static boolean SerialSetup(long handle,int baud,int handshake)
      {
        Device d=getDevice(handle);
        if (d==null)
          {
            setLastError(ERROR_INVALID_HANDLE);
            return false;
          }
        String flow1="-crtscts";
        String flow2="-ixon";
        String flow3="-ixoff";
        if (handshake==1)
          flow1="crtscts";
        else if (handshake==2)
          {
            flow2="ixon";
            flow3="ixoff";
          }
        try
          {
            Process pr=new ProcessBuilder("stty","-F",d.name,""+baud,"raw","-echo","cs8","-parenb",
                                          "-cstopb","clocal",flow1,flow2,flow3)
                .redirectErrorStream(true).start();
            String out=new String(pr.getInputStream().readAllBytes());
            if (pr.waitFor()!=0)
              {
                System.out.println("stty "+d.name+": "+out);
                setLastError(ERROR_GEN_FAILURE);
                return false;
              }
            setLastError(ERROR_SUCCESS);
            return true;
          }
        catch (Exception ex)
          {
            ex.printStackTrace();
            setLastError(ERROR_GEN_FAILURE);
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
            setLastError(ERROR_INVALID_HANDLE);
            return -1;
          }
        try
          {
            d.file.write(buffer,0,len);
            setLastError(ERROR_SUCCESS);
            return len;
          }
        catch (IOException ex)
          {
            setLastError(ERROR_GEN_FAILURE);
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
          {
            setLastError(ERROR_INVALID_HANDLE);
            return -1;
          }
        try
          {
            int n=d.in.available();
            if (n<=0)
              {
                setLastError(ERROR_SUCCESS);
                return 0;
              }
            n=d.in.read(buffer,0,Math.min(n,len));
            setLastError(ERROR_SUCCESS);
            return n;
          }
        catch (IOException ex)
          {
            setLastError(ERROR_GEN_FAILURE);
            return -1;
          }
      }
  }
