/*
 * Runs a USB polling loop on its own thread: the loop waits in the idle state until the native
 * driver reports at least one device, then opens device 0 and switches to the opened state. In the
 * opened state it echoes received bytes to the console and sends a short command about once a
 * second. A write error closes the device and drops the loop back to idle. The constructor
 * separately builds a CMainFrame, sizes it to fit the screen and centers it.
 */
package jalrinex;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Date;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Description:  Demo for the Si Labs USB driver from Java
 */

public class CMainClass
  {
    /**
     * While false, the constructor validates the frame at its preset size instead of packing it to
     * its preferred size.
     */
    boolean packFrame = false;
    /**
     * Loop states: idle means no device is open, and opened means device 0 has been opened and is
     * read from and written to.
     */
    public static final int STATE_IDLE=0;
    public static final int STATE_OPENED=1;

    /**Construct the application*/
    public CMainClass()
    {
      CMainFrame frame = new CMainFrame();
      //Validate frames that have preset sizes
      //Pack frames that have useful preferred size info, e.g. from their layout
      if (packFrame) {
        frame.pack();
      }
      else {
        frame.validate();
      }
      //Center the window
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension frameSize = frame.getSize();
      if (frameSize.height > screenSize.height) {
        frameSize.height = screenSize.height;
      }
      if (frameSize.width > screenSize.width) {
        frameSize.width = screenSize.width;
      }
      // The clamping above keeps both offsets non-negative; for example, a 1920-pixel-wide screen
      // and an 800-pixel frame give x = (1920 - 800) / 2 = 560.
      frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
      frame.setVisible(true);
    }
    /**Main method*/
    public static void main(String[] args) {
      // Runs the whole polling loop on a thread of its own, which it never leaves.
      new Thread(new Runnable() {
        public void run() {
          try {
              UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
          }
          catch(Exception e) {
              e.printStackTrace();
          }
          int anz;
          boolean res;
          int state=STATE_IDLE;
          
          Date t=new Date();

          while(true)
            {
              switch (state)
              {
                case STATE_IDLE:
                  System.out.println("State Idle");
                  // The 300 ms pause keeps the idle loop from polling the device count without
                  // rest.
                  try {Thread.currentThread().sleep(300);} catch (InterruptedException ex) {}
                  anz=UsbNative.SI_GetNumDevices();
                  System.out.println("Anz Devices:"+anz);
                  // Timeouts are set before device 0 is opened, and the baud rate after it; the
                  // state moves to opened whatever the three boolean results are.
                  if (anz>0)
                    {
                      state=STATE_OPENED;
                      res=UsbNative.SI_SetTimeouts(100,1000);
                      System.out.println("Set Timout="+res);
                      res=UsbNative.SI_Open(0);
                      System.out.println("Open="+res);
                      res=UsbNative.SI_SetBaudRate(0,9600);
                      System.out.println("Set Baudrate="+res);
                    }
                  break;
                case STATE_OPENED:
                  byte[] buffer=new byte[256];
                  // Only the first erg bytes of the 256-byte buffer are printed, decoded with the
                  // platform default charset; zero or a negative result prints nothing.
                  int erg=UsbNative.SI_Read(0,buffer,256);
                  if (erg>0)
                    System.out.print(new String(buffer,0,erg));
                  if ((new Date().getTime())> t.getTime()+1000) // nach einer Sekunde
                    {
                      erg=UsbNative.SI_Write(0,new String("C\n\r").getBytes(),3);
                      System.out.println("Write: erg="+erg);
                      int err=UsbNative.SI_GetError();
                      System.out.println("Write Err="+err);
                      // Any code other than SI_SUCCESS closes device 0 and returns to idle, where
                      // devices are counted again; t is reset either way, so the next write waits
                      // another full second.
                      if (err!=UsbNative.SI_SUCCESS)
                        {
                          UsbNative.SI_Close(0);
                          state=STATE_IDLE;
                        }
                      t=new Date();
                    }
                  break;

              }
            }
        }
      }).start();

    }
}
