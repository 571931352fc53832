/*
 * Runs the online update on a background thread that its constructor starts. Five steps run in a
 * fixed order, and each one marks its label in the dialog with a pending, error or ok icon. The
 * steps pass data through fields: the serial, version and patch level read from parameters go into
 * the version query. Its answer sets new_version and new_patchlevel, which choose the firmware and
 * configuration to download. A step reports failure by throwing COnlineUpdateException, which
 * stops the sequence, and a cancel request is only seen after the current step has finished.
 */
package galrefen;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;


public class COnlineUpdateThread extends Thread
{

  COnlineUpdate dialog;
  /**
   * Set true in run before the steps start and false again once they end on the error path.
   */
  boolean running=false;
  /**
   * Written by cancel and read by run only between steps, so a step that is already running always
   * finishes first.
   */
  boolean cancel=false;
  String sSerial;
  int version;
  int patchlevel;

  /**
   * Stays 0 until ActionCheckUpdate parses the server answer, so the later download steps depend
   * on that step running first.
   */
  int new_version=0;
  int new_patchlevel=0;

  /**
   * start() is called last, so the thread begins at once using the dialog's buttons, labels and
   * proxy settings; these must be set up before construction.
   */
  public COnlineUpdateThread(COnlineUpdate dialog)
  {
    this.dialog=dialog;
    this.dialog.ButtonOk.setEnabled(false);
    this.dialog.ButtonCancel.setEnabled(true);
    this.start();
  }

  /**
   * Fetches the whole response body as UTF-8 text in chunks of up to 65536 chars. Any failure,
   * including a null connection or stream, comes back as COnlineUpdateException with the cause
   * message added to it.
   */
  private String getUrlData(String sURL) throws COnlineUpdateException
  {
    try
    {
      // These are JVM-wide system properties, so the proxy stays in effect for every later HTTP
      // connection in the process, not just this one.
      if(dialog.proxyUse)
      {
        System.getProperties().put("http.proxyHost", dialog.proxyHost );
        System.getProperties().put("http.proxyPort", dialog.proxyPort );
      }

      URL testUrl= new URL( sURL );
    	URLConnection uc = testUrl.openConnection();
	    if ( uc == null )
	      throw new Exception ("Got a null URLConnection object!");	    
	    if ( dialog.proxyUse && dialog.proxyUseAuth )
	    {
	    	String userPassword = dialog.proxyUsername + ":" + dialog.proxyPassword;
	    	// Basic proxy credentials are the Base64 of "user:password"; for example "a:b" encodes
	    	// to "YTpi".
	    	String encoding = java.util.Base64.getEncoder().encodeToString(userPassword.getBytes());
	    	uc.setRequestProperty ("Proxy-Authorization", "Basic " + encoding);
	    }
	    InputStream is = uc.getInputStream();
	    if ( is == null )
	      throw new Exception ("Got a null content object!");
	    StringBuffer putBackTogether = new StringBuffer();
	    Reader r = new InputStreamReader(is, "UTF-8");
	    char[] cb = new char[65536];
	    int count=0;
	    int amtRead = r.read(cb);
	    while ( amtRead > 0 ) {
	      putBackTogether.append(cb, 0, amtRead);
	      amtRead = r.read(cb);
          // Only reads after the first one are counted, so the first "*" appears once more than
          // 30000 further chars have arrived; count then starts again from zero.
          count+=amtRead;
          // Fortschrittsanzeige etwa alle 30000 Zeichen
          if(count>30000)
          {
            count=0;
            dialog.addLogNoNewline("*");
          }
          
	    }
	    r.close();
      return putBackTogether.toString();
    }
    catch(Exception ex)
    {
      throw new COnlineUpdateException("Cannot connect to Vstabi Web Update Service\n"+ex.getMessage());
    }
  }

  // Version aus Vstabi auslesen
  public void ActionGetVersion() throws COnlineUpdateException
  {
    // Builds a ten-char serial from parameters 510 to 514, two uppercase hex digits each: value 10
    // gives "000A", cut to its last two chars "0A", and 255 gives "FF".
    sSerial="";
    for(int i=0;i<5;i++)
    {
      CParameter p=CParameter.getParameterFromId(510+i);
      String snibble="00" + Integer.toHexString(p.value).toUpperCase();
      snibble=snibble.substring(snibble.length() - 2, snibble.length());
      sSerial+=snibble;
    }

    dialog.addLog("Serial Number:"+sSerial);

    // An all-zero serial is taken to mean the parameters were never read from the device, so the
    // update stops here.
    if(sSerial.equalsIgnoreCase("0000000000"))
    {
      throw new COnlineUpdateException("Version Number not readable!\n Check Vstabi connection! ");
    }
    
    CParameter p=CParameter.getParameterFromId(109);
    version=p.value;
    // Shows the first two hex digits as major.minor; for example version 0x12 (18) prints "1.2".
    dialog.addLog("Version:"+Integer.toHexString(version).substring(0,1)+"."+Integer.toHexString(version).substring(1,2));
    p=CParameter.getParameterFromId(499);
    patchlevel=p.value;
    dialog.addLog("Patchlevel:"+patchlevel);
  }

  /**
   * Sends version, patchlevel and serial in decimal. It expects a line such as
   * "result:set_version;19;3", which sets the command to set_version, new_version to 19 and
   * new_patchlevel to 3. Fields past the third are ignored, and if several result lines come back,
   * the last one wins.
   */
  public void ActionCheckUpdate() throws COnlineUpdateException
  {
    dialog.addLog("Cheking for updates ...");
    try
    {
      String pageSource=getUrlData("http://update-server.example/cgi-bin/vs?get_version;"+
      version+";"+patchlevel+";"+sSerial);

      dialog.addLog("Got Version Info:"+pageSource);
      
      String new_command="";
      String[] lines = pageSource.split("\n");
            for (int i = 0; i < lines.length; i++) {
            if(lines[i].startsWith("result:"))
            {
               // erwartet: cmd ; version ; patchlevel;
               String result=lines[i].substring(7);
               String params[]=result.split(";");
               for (int k=0;k<params.length;k++)
               {
                 switch(k)
                 {
                   case 0: new_command=params[k]; break;
                   case 1: new_version=Integer.parseInt(params[k]); break;
                   case 2: new_patchlevel=Integer.parseInt(params[k]); break;
                 }
                 System.out.println("param "+k+" = "+params[k]);
               }              
            }

            System.out.println("Line "+i+"="+lines[i]);
        }

      // With no result line the command stays empty and the answer is rejected. Non-numeric
      // version fields raise NumberFormatException, which ends up in the generic handler below.
      if(new_command.equalsIgnoreCase("set_version"))
      {
        // Newer means a higher version, or the same version with a higher patch level: installed
        // 18/2 against offered 18/3 updates, while 18/2 against 17/9 does not.
        if(new_version>version || (new_version==version && new_patchlevel>patchlevel))
        { // new Version available
          dialog.addLog("New Version available");
          dialog.addLog("New Version:"+Integer.toHexString(new_version).substring(0,1)+"."+Integer.toHexString(new_version).substring(1,2));
          dialog.addLog("New Patchlevel:"+new_patchlevel);
        }
        else throw new COnlineUpdateException("No newer Version available");
      }
     
      else throw new COnlineUpdateException("Invalid Answer from Update Service!");
    }
    catch(COnlineUpdateException ex1)
    {
      throw new COnlineUpdateException(ex1.getMessage());
    }
    catch(Exception ex)
    {
      throw new COnlineUpdateException("Cannot connect to Vstabi Web Update Service"+ex.getMessage());
    }



  }


  /**
   * Requests the firmware for new_version/new_patchlevel, so it must follow ActionCheckUpdate. An
   * "error:" anywhere in the response counts as failure.
   */
  public void ActionDownloadUpdate() throws COnlineUpdateException
  {
    dialog.addLog("Downloading latest Firmware ...");
    try
    {
      String pageSource=getUrlData("http://update-server.example/cgi-bin/vs?get_trec;"+
      new_version+";"+new_patchlevel+";"+sSerial);
      // Fehlererkennung
      if(pageSource.indexOf("error:")>=0)
         throw new COnlineUpdateException("Got error from Update Server!\n"+pageSource);

      File firmware;
      // Uses VStabi/firmware under the local path when one is set, or else a "firmware" folder in
      // the working directory. The download is saved as vstabi_<serial>.trec there and replaces
      // any earlier file with that name.
      if(CMainClass.sLocalPath!=null)
      {
        firmware=new File(CMainClass.sLocalPath+"/VStabi/firmware");
        File f=new File(CMainClass.sLocalPath+"/VStabi");
        if(f.exists()==false)
          f.mkdir();
      }
      else
      {
        firmware=new File("firmware");
      }
      if(firmware.exists()==false)firmware.mkdir();

      File data;
      if(CMainClass.sLocalPath!=null)
        data=new File(CMainClass.sLocalPath+"/VStabi/firmware/vstabi_"+sSerial+".trec");
      else
        data=new File("firmware/vstabi_"+sSerial+".trec");
      PrintWriter pw=new PrintWriter(new FileWriter(data));
      pw.write(pageSource);
      pw.close();
      dialog.addLog("got Firmware successfully.");
    }
    catch(Exception ex)
    {
      throw new COnlineUpdateException("Cannot connect to Vstabi Web Update Service\n"+ex.getMessage());
    }
  }

  /**
   * Takes the file from the same path that ActionDownloadUpdate wrote, and passes no port in USB
   * mode or the serial port otherwise.
   */
  public void ActionUploadDevice() throws COnlineUpdateException
  {
     dialog.addLog("Uploading Firmware to Controller ...");
    File data;
    if(CMainClass.sLocalPath!=null)
      data=new File(CMainClass.sLocalPath+"/VStabi/firmware/vstabi_"+sSerial+".trec");
    else
      data=new File("firmware/vstabi_"+sSerial+".trec");
    CUpdateHandler h;
    if(CMainClass.UseUsb)
      h=new CUpdateHandler(null,data,dialog.parent);
    else  
      h=new CUpdateHandler(CSerialSubsystem.getInstance().getPort(), data, dialog.parent);
    // Watches progress only through the static upload_active flag, checking it every 100 ms. If
    // the flag is already false, the error check runs at once.
    while(CUpdateHandler.upload_active)
    {
      try
      {
        sleep(100);
      }
      catch(InterruptedException ex)
      {
        throw new COnlineUpdateException("Interrupted Sleep! "+ex.getMessage());
      }
    }
    if(h.error)throw new COnlineUpdateException("Error uploading Data to Controller");
    dialog.addLog("Upload succsessful.");
  }

  /**
   * Uses the version returned by ActionCheckUpdate; a failed request throws and ends the sequence.
   */
  public void ActionDownloadConfig() throws COnlineUpdateException
  {
    dialog.addLog("Downloading new Configuration ...");
    // get_conf ; version ; patchlevel; serial
    getUrlData("http://update-server.example/cgi-bin/vs?get_conf;" +
    new_version+";"+new_patchlevel+";"+sSerial);
    dialog.addLog("Configuration Updated successfully ...");
  }

  public void ActionInstallConfig() throws COnlineUpdateException
  {
  }

  /**
   * Disables Cancel so it cannot be pressed twice; run reacts only after the current step
   * completes.
   */
  public void cancel()
  {
    dialog.ButtonCancel.setEnabled(false);
    dialog.addLog("Update cancelled.");
    cancel=true;
  }

  /**
   * Index order matches the label order in run; an index with no case does nothing. A 100 ms pause
   * follows each step.
   */
  public void do_action(int welche) throws COnlineUpdateException
  {
    switch(welche)
    {
      case 0: ActionGetVersion();break;
      case 1: ActionCheckUpdate();break;
      case 2: ActionDownloadUpdate();break;
      case 3: ActionUploadDevice();break;
      case 4: ActionDownloadConfig();break;
      case 5: ActionInstallConfig();break;
    }
    try
    {
      sleep(100);
    }
    catch(InterruptedException ex)
    {
      throw new COnlineUpdateException("Interrupted Sleep! "+ex.getMessage());
    }

  }

  /**
   * Labels start disabled and are enabled one by one as their steps begin. The first exception
   * stops the loop with an error icon, and a cancel after a finished step stops it with a warning.
   */
  public void run()
  {
    JLabel[] labels={dialog.LabelReadVersion,
                     dialog.LabelCheckUpdate,
                     dialog.LabelDownlodaUpdate,
                     dialog.LabelUploadDevice,
                     dialog.LabelInstallConfig};
    for (int i=0;i<5;i++)labels[i].setEnabled(false);
    this.running=true;
    dialog.ButtonCancel.setText("Cancel");
    dialog.addLog("Start Online Update ...");
    // Icons
    ImageIcon icon_none=new ImageIcon(CMainClass.class.getResource("NONE.gif"));
    ImageIcon icon_error=new ImageIcon(CMainClass.class.getResource("ERROR.gif"));
    ImageIcon icon_ok=new ImageIcon(CMainClass.class.getResource("OK.gif"));

    boolean final_error=false;
    for (int action=0;action<5;action++)
    {
      labels[action].setEnabled(true);
      labels[action].setIcon(icon_none);
      try
      {
        do_action(action);
      }
      catch(Exception ex1)
      {
        dialog.addLog("Error occured : "+ex1.getMessage());
        labels[action].setIcon(icon_error);
        final_error=true;
        break;
      }
      labels[action].setIcon(icon_ok);
      if(this.cancel)
      {
        dialog.addLog("Warning! Incomplete Update!");
        final_error=true;
        break;
      }
    }
    try
    {
      sleep(100);
    }
    catch(InterruptedException xc)
    {
    }
    dialog.ButtonOk.setEnabled(true);
    dialog.ButtonCancel.setText("Close");
    dialog.ButtonCancel.setEnabled(true);
    // On success the JVM exits, so the cleanup below runs only after an error or cancel.
    if(final_error==false)
    {
      JOptionPane.showMessageDialog(dialog, "The Update was performed successfully. The Application is exited now. " +
      "Please restart the Application and check all Parameters",
                                    "Update Successful", JOptionPane.INFORMATION_MESSAGE);
        System.exit(0);
    }
    else
      JOptionPane.showMessageDialog(dialog, "There was an Error or Warning during the Update. Read the Content" +
      " of the Protocol carefully, and try again if needed",
                                    "Update Successful", JOptionPane.INFORMATION_MESSAGE);

    this.running=false;
    // Clearing the dialog's reference lets it create a new update thread.
    dialog.update_thread=null;
  }
}
