/*
 * Opens COM3 through Port with a 9600 baud rate and a handshake argument of 0, then starts a read
 * thread that has this class as its listener. The listener prints every string it receives. The
 * main thread then writes numbered messages in an endless loop without pausing. If the port does
 * not open, the program prints a message and returns.
 */
package ralvabex;

import java.util.Date;

import javax.swing.UIManager;

public class CTestApp implements ReadListener
  {

    public static Port p;
     public static void main(String[] args)
      {
        try
        {
          UIManager.setLookAndFeel (UIManager.getSystemLookAndFeelClassName());
        }
        catch(Exception exc)
        {
          exc.printStackTrace();
        }
        
        SerialFunction.Init();
        p= new Port("COM3:");
        
        if (!p.Open())
          {
            System.out.println("Port "+p.getName()+" cannot be opened!");
            return;
          }
        p.Setup(9600,0);
        p.StartReadThread(new CTestApp());
        int k=0;
        while(true)
        {
          System.out.println(""+(new java.util.Date()).getTime()+" Send ");
          // k increases on each pass, so the messages begin 0C, 1C, 2C and so on.
          p.Write(""+(k++)+"C\n\rajdsgfjksdhf skasdljkf hlasdkjf hdlskjf hlsdkjf hlasdkjf hsldkjf hsldkjfah\n");
        }
      }

    int x=0;
    public void StringRecive(String data)
     {
        System.out.println("String gelesen:"+data);
     }
  }
