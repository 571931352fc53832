package ralvabex;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads from an opened port and hands each received line to the listeners. Starts itself.
 * CR and LF each end a line; empty lines and 0 bytes are skipped; bytes past 1000 in one line
 * are dropped.
 */
public class ReadThread extends Thread
  {
    long handle;
    Port port;
    volatile boolean running=true;

    /**
     * A listener may remove itself (or add one) while a line is delivered: the delivery works
     * on the list as it was.
     */
    CopyOnWriteArrayList listeners=new CopyOnWriteArrayList();

    /**
     * This holds one line of at most 1000 bytes. Longer lines keep their first 1000 bytes.
     */
    byte[] linebuffer=new byte[1000];
    /**
     * This state is only used on the reading thread, so it needs no lock.
     */
    int linebuffer_pos=0;

    public ReadThread(long handle,Port port)
      {
        super("ReadThread "+port.getName());
        this.handle=handle;
        this.port=port;
        // As a daemon, this thread does not keep the JVM running once main ends.
        setDaemon(true);
        // The thread is started here, so listeners are always added after reading has begun.
        start();
      }

    public void addReadListener(ReadListener l)
      {
        listeners.add(l);
      }

    public void removeReadListener(ReadListener l)
      {
        listeners.remove(l);
      }

    /**
     * Ends the thread (within one poll interval); called after the handle was closed.
     */
    public void stopRead()
      {
        running=false;
      }

    public void run()
      {
        byte[] buffer=new byte[256];
        while (running)
          {
            // ReadFile never blocks, so when the line is idle, running is checked about every 10
            // ms.
            int anz=SerialFunction.ReadFile(handle,buffer,buffer.length);
            // -1: handle closed or device gone, nothing more will come.
            if (anz<0)
              break;
            if (anz==0)
              {
                // Nothing there: look again shortly.
                try {sleep(10);} catch (InterruptedException ex) {}
                continue;
              }
            data_read(buffer,anz);
          }
      }

    void data_read(byte[] buffer,int len)
      {
        for (int i=0;i<len;i++)
          {
            byte z=buffer[i];
            if (z==0)
              continue;
            // With CR LF only one line is delivered, because the second end byte finds the buffer
            // empty.
            if (z==13 || z==10)
              {
                if (linebuffer_pos>0)
                  {
                    // The bytes are decoded with the platform default charset.
                    String line=new String(linebuffer,0,linebuffer_pos);
                    // The buffer is reset before the listeners run, so a listener that throws
                    // cannot leave the line behind.
                    linebuffer_pos=0;
                    Iterator it=listeners.iterator();
                    while (it.hasNext())
                      {
                        ReadListener l=(ReadListener)it.next();
                        // A listener failing on one line must not end the reading.
                        try {l.StringRecive(line);}
                        catch (Exception ex) {ex.printStackTrace();}
                      }
                  }
              }
            else
              {
                if (linebuffer_pos<linebuffer.length)
                  linebuffer[linebuffer_pos++]=z;
              }
          }
      }
  }
