/*
 * Uploads a line based firmware file to the unit through its bootloader, sending one line per
 * acknowledgement. A constructor counts the lines for the progress bar, reopens the source and
 * registers for serial input when neither USB nor Bluetooth is in use. It then starts the thread
 * and sends a request built by genOutInfo(107,51). StringRecive walks a state machine from
 * STATE_WAIT through STATE_BOOTLOADER to STATE_SEND_DATA, while run counts a timeout down in 100
 * ms ticks, retries the boot request and cleans up. Both share state, timeout, running and error
 * as plain fields, and every exchange is logged.
 */
package galrefen;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;

import javax.swing.JOptionPane;

import ralvabex.Port;
import ralvabex.ReadListener;

import jalrinex.UsbNative;

public class CUpdateHandler extends Thread implements ReadListener
{
	public final static int STATE_WAIT=1;
	public final static int STATE_BOOTLOADER=2;
	public final static int STATE_SEND_DATA=3;
	
	public static CUpdateHandler MyInstance; 
	
	/**
	 * Sends a line over the active transport: the Bluetooth output stream if Bluetooth is selected
	 * and open, else the USB handle, else the serial Port. Write errors are ignored, so a lost
	 * line shows up only as a missing answer and a later timeout.
	 */
	public static void write(Port p,String zeile)
	{
	     	if (CMainClass.UseBluetooth)
	     	{
	     		try {
	     		if (CBluetoothSubsystem.getInstance().os!=null)
	     		{
	     			CBluetoothSubsystem.getInstance().os.write(zeile.getBytes());
	     			CBluetoothSubsystem.getInstance().os.flush();
	     		}
	     		} catch(IOException e){}
	     	}
	     	else if (CMainClass.UseUsb)
	     	{
	     		try {
	     		UsbNative.SI_Write(CUsbSubsystem.hand,zeile.getBytes(),zeile.length());
	     		} catch(Exception e)
				{
				}
	     	}
	     	else
	     	p.Write(zeile);
	}

	public CUpdateHandler() 
	{
		try {
			jbInit();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	Port p;
	/**
	 * Timeout in 100 ms ticks, counted down by run; the starting value of 1000 gives the unit 100
	 * seconds to answer the first request.
	 */
	int state=0;
	int timeout=0;
	File f;
	BufferedReader br;
	boolean running=true;
	boolean error=false;
	int linecount=0;
	int akt_count=0;
	int boot_retry=0;
	
	public static boolean upload_active=false;
	
	PrintWriter pw;
	
	CUpdateHandlerDialog dlg;
	
	public CUpdateHandler(Port p,File uploadFile, Frame parent) 
	{
		dlg = new CUpdateHandlerDialog(parent);
		dlg.show();
		this.p=p;
		state=STATE_WAIT;
		timeout=1000;	
		
		try{
			// If upload.log cannot be created the log goes to standard output, so pw is set before
			// the first log line.
			try {pw = new PrintWriter(new FileWriter("upload.log"));}
			catch(Exception e){pw = new PrintWriter(System.out);}
			br = new BufferedReader(new FileReader(uploadFile));
			linecount=0;
			// Reads the source once only to count lines for the progress bar maximum, then opens
			// it again so sending starts from its first line.
			while (br.readLine()!=null)
			{
				linecount++;
			}
			br.close();
			br = new BufferedReader(new FileReader(uploadFile));
			dlg.ProgressBarGo.setMaximum(linecount);
		} catch(Exception ex)
		{
			ex.printStackTrace();
		}
				
		if (!CMainClass.UseUsb && !CMainClass.UseBluetooth)
		p.getRead_thread().addReadListener(this);
		// The newest handler becomes MyInstance, and upload_active stays true until run finishes.
		MyInstance=this;
		upload_active=true;
		
		// The thread starts before the first request is sent, so the timeout is already counting
		// when the unit answers.
		start();

		String s=CSerialSubsystem.genOutInfo(107,51);
		write(p,s+"\n");
		pw.println("-->"+s);
	}
	
	public CUpdateHandler(Port p,String sData, Frame parent) 
	{
		dlg = new CUpdateHandlerDialog(parent);
		dlg.show();
		this.p=p;
		state=STATE_WAIT;
		timeout=1000;	
		
		try{
			try {pw = new PrintWriter(new FileWriter("upload.log"));}
			catch(Exception e){pw = new PrintWriter(System.out);}
			br = new BufferedReader(new StringReader(sData));
			linecount=0;
			while (br.readLine()!=null)
			{
				linecount++;
				
			}
			br.close();
			br = new BufferedReader(new StringReader(sData));
			dlg.ProgressBarGo.setMaximum(linecount);
		} catch(Exception ex)
		{
			ex.printStackTrace();
		}
				
		if (!CMainClass.UseUsb && !CMainClass.UseBluetooth)
		p.getRead_thread().addReadListener(this);
		MyInstance=this;
		upload_active=true;
		
		
		
		start();

		String s=CSerialSubsystem.genOutInfo(107,51);
		write(p,s+"\n");
		pw.println("-->"+s);
	}
	
	public void run() 
	{
		while(running)
		{
			try {sleep(100);} catch(InterruptedException e){}
			if (timeout>0)
			{
				timeout--;
				if (timeout==0)
				{
					// Only a stalled bootloader handshake is retried, with up to 10 more boot
					// requests, each allowed 5 seconds (50 ticks). A timeout in any other state,
					// or after the tenth retry, ends the upload as failed.
					if (state==STATE_BOOTLOADER && boot_retry<10)
					{
						System.out.println("Bootloader Retry!!!!!");
						String s=CSerialSubsystem.genOutInfo(107,51);
						write(p,s+"\n");
						pw.println("-->"+s);
						timeout=50;
						boot_retry++;
					} else
					{
						running = false;
						error=true;
					}
				}
			}
		}
		
		// This cleanup runs after both success and failure: it removes the listener, sends a final
		// g, closes the log and the dialog, and then reports any error.
		if (!CMainClass.UseUsb && !CMainClass.UseBluetooth)
		       p.getRead_thread().removeReadListener(this);
		write(p,"g");
		pw.println("-->g");
		pw.close();
		pw=null;
		upload_active=false;
		dlg.dispose();
		if (error)
			JOptionPane.showMessageDialog(null,l.s("The Software was not loaded correctly. The Unit is not operational."),l.s("Error"),JOptionPane.ERROR_MESSAGE);
	}

	public void StringRecive(String string) 
	{
		pw.println("String empfangen:"+string);
		
		switch(state)
		{
			case STATE_WAIT:
			{
				// An R: reply means the unit answered, and XB asks it to enter the bootloader.
				// Only 1 second (10 ticks) is allowed before run retries.
				if (string.indexOf("R:")>=0)
				{
					write(p,"XB\n");
					state=STATE_BOOTLOADER;
					pw.println("Boot Reqest erhalten");
					pw.println("-->XB");
					timeout=10;
				}
				break;
			}
			case STATE_BOOTLOADER:
			{
				// A repeated R: is answered with another XB without changing state.
				if (string.indexOf("R:")>=0)
				{
					write(p,"XB\n");
					pw.println("Boot Reqest (2) erhalten");
				}
				if (string.indexOf("BOOT:")>=0)
				{
					dlg.jEditorPane1.setText(l.s("The Bootloader was startet correctly. Please do not interrupt the load process"));
					pw.println("Boot Prompt erhalten");
					// Allows 3 seconds (30 ticks) for the first data line to be acknowledged.
					timeout=30;
					
					// Einen String senden!
					try {
						Thread.currentThread().sleep(200);
					} catch(InterruptedException e){}
					
					try {
						// The first line of the source is never sent; if it begins with #, the
						// next line is skipped too. For example, with #c, S0, S1 the unit first
						// receives S1, and without the comment line S0 is skipped and S1 sent. An
						// exhausted source makes s null, which ends in the catch as a read error.
						String s = br.readLine();
						// Kommentare ?
						if (s.startsWith("#"))
							s=br.readLine();
						// Sprungadresse !!
						s=br.readLine();
						
						dlg.LabelStatus.setText("Sende ->"+s);
						pw.println("-->"+s);
						dlg.ProgressBarGo.setValue(akt_count);
						akt_count++;
						
						// This first line ends with a newline plus a carriage return, while later
						// lines end with a newline only.
						write(p,s+"\n\r");
						state=STATE_SEND_DATA;
					} catch(Exception ex)
					{
						pw.println("Kann Srecord File "+(f!=null ? f.getName() : "")+" nicht lesen");
						running=false;
						error=true;
					}
					
					
					
				}
				break;
			}
			case STATE_SEND_DATA:
			{
				// Each OK releases the next line and resets the timeout to 5 seconds. When the
				// source is exhausted, the closing g is sent and the loop stops without error.
				if (string.indexOf("OK")>=0)
				{
					try {
						String s=br.readLine();
						if (s!=null)
						{
							s+="\n";
							dlg.LabelStatus.setText("Sende ->"+s);
							pw.println("-->"+s);
							dlg.ProgressBarGo.setValue(akt_count);
							akt_count++;

							write(p,s);
							timeout=50;
						} else
						{
							pw.println("Fertig!");
							write(p,"\r\ng");
							running=false;
						}
					} catch (IOException e) 
					{
						pw.println("Fehler beim lesen des srec Files!");
						running=false;
						error=true;
					}
					
					
				}
				// ERROR is checked independently of OK, so a reply containing both still sends the
				// next line and then stops the upload as failed.
				if (string.indexOf("ERROR")>=0)
				{
					pw.println("Fehler beim programmieren!");
					error=true;
					running=false;
				}
				break;
			}
		}
		
		
		
	}

	private void jbInit() throws Exception {
	}
}
