package galrefen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.swing.JOptionPane;

/***********************************************************************
 * Hauptklasse für das Bluetooth Subsystem
 * 
 * 
 * ********************************************************************/

public class CBluetoothSubsystem extends Thread implements IDataInfoListener, DiscoveryListener
{
    private static CBluetoothSubsystem myInstance;

    private int mySourceId;

    
    public static final int STATE_IDLE = 0;

    public static final int STATE_OPENED = 1;

    private Vector sendQueue = new Vector(); // Hier alle Aufträge gegen die

    // Genuchtigung

    public static int hand = 0; // 0 = Ok, 99 = kommunikationsfehler, sonst

    // zu senden. "Hand" im Rechner?
    private boolean param_ack = true; // auf ENDE Wurde mal Ack prüfen!

    int param_ack_timeout = 0;

    private Vector Listeners = new Vector(); // Liste der Empfänger

    private long letztes_telegramm = System.currentTimeMillis();

    int old_state = -1;

    
    
    
    public class BtEntry
    {
    	String sName;
    	String adresse;
    }
    
    public Vector bt_list = new Vector();
    boolean bt_changeflag = false;
    boolean bt_trigger_rescan = true; // Wenn TRUE startet der Monitor eine neue Gerätesuche
    DiscoveryAgent agent;
    
    public boolean connection_aktiv = false; // Solange TRUE läuft die Verbindung
    public boolean connection_restart = false; // Wenn TRUE wird Verbindung neu aufgebaut
    
    InputStream is = null;
    OutputStream os = null;
    StreamConnection conn = null;
    
    String adresse = "";
    String adresse_request = ""; // Wenn Adresse zu nen Connect führen soll wird sie hier eingetragen
    
    /***************************************************************
     * life_status 0: Offline 
     * status 1: Verbindung wird aufgebaut 
     * status 2: ist online 
     * status 3: Schliessen 
     * status 10: Fehler
     **************************************************************/
    int life_status = 0;
    
    boolean discover_running = false;
    
    

    class MonitorThread extends Thread
    {
      public MonitorThread()
      {
        start();
      }

      public void run()
      {
        while (true)
        {
          // More than one second without an "AT" or info line reports state 1, otherwise 2;
          // listeners hear only changes.
          if (new Date().getTime() > letztes_telegramm + 1000)
          {
            if (old_state != 1)
              informListeners(1);
            old_state = 1;
            
          } else
          {
            if (old_state != 2)
              informListeners(2);
            old_state = 2;
          }
          
          
          try
          {
            sleep(300);
          } catch (InterruptedException e)
          {
          }
         
          if(bt_trigger_rescan)
          {
        	  bt_trigger_rescan = false;
        	  
        	  try
        	  {
        		  LocalDevice local;
        		  local = LocalDevice.getLocalDevice();
			
        		  agent = local.getDiscoveryAgent();
        		  // bt_list leeren
        		  bt_list.clear();
        		  // Inquiry results come back through deviceDiscovered and inquiryCompleted on
        		  // this subsystem.
        		  agent.startInquiry(DiscoveryAgent.GIAC, myInstance);
        		  // Hiermit wird der Discoverytread gestartet!
        		  
        		  discover_running = true;
        		  bt_changeflag=true;
        		  } 
			catch (BluetoothStateException e1)
        		{
        		  e1.printStackTrace();
        		}
        		  
        	  }
          }
        }
      }


    // Ende Innere Klasse

    public static CBluetoothSubsystem getInstance()
    {
      return myInstance;
    }

    // Konstruktor
    public CBluetoothSubsystem()
    {
      // The static instance is set before the monitor thread starts, because the monitor passes it
      // to startInquiry.
      myInstance = this;    
      // Wir interessieren uns für die Parameteränderungen
      CParameter.addAllChangeListener(this);
       
      mySourceId = ++CUiObjectParameter.id_count;
      
      // Checken ob Bluetooth da ist
      
      try {
		LocalDevice.getLocalDevice();
	} catch (BluetoothStateException e) {
		e.printStackTrace();
		 JOptionPane.showMessageDialog(null, "Bluetooth Stack not detected!", l.s("Error"),
        JOptionPane.ERROR_MESSAGE);
	}
      
      
      // Starte den Dauermonitor
      new MonitorThread();
      // Adresse laden
         try
         {          
          File f = new File("bt.adr");          
          BufferedReader br = new BufferedReader(new FileReader(f));
          adresse_request = br.readLine();
          br.close();
          // Only a readable bt.adr starts a connection automatically when the program starts.
          connection_aktiv =true;
         } catch (Exception e)
         {
           
         }
         
         this.start();
    }
    
 
    /*********************************************************************************
     * Main Eventloop hier findet alles statt!
     ********************************************************************************/
    public void run()
    {
    	Date t = new Date();
    	while(true)
    	{
    		// Connectionstart!
    		if(connection_aktiv)
    		{
    		  System.out.println("Connection started");
    		  try {
    			   
				// The requested address is written back to bt.adr so that the next start
				// reconnects to it.
				adresse = adresse_request;
				life_status = 1;
				bt_changeflag = true;
				
				try
				{
					File f = new File("bt.adr");
					PrintWriter pw = new PrintWriter (new FileWriter(f));
					pw.println(adresse);
					pw.close();
				} catch (IOException ie)
				{
					ie.printStackTrace();
				}

				// This opens an SPP stream on RFCOMM channel 1 of the chosen device.
				conn = (StreamConnection)Connector.open("btspp://"+adresse+":1");
				
				life_status = 2;
				bt_changeflag = true;
				// Ok, jetzt laufen wir
				is = conn.openInputStream();
				os = conn.openOutputStream();
				os.write("\n\r".getBytes());
				os.write("A\n\r".getBytes());
				os.flush();
	    		  byte[] in_buffer = new byte[200];	
	    			  do
	    			  {
	    			  	int erg = is.read(in_buffer);
	    			  	if(erg < 0)
	    			  		throw new IOException("Connection closed by the device");
	    		      if(erg > 0)
	    			    data_read(in_buffer, erg);	
	    		      
	    		      // Roughly once a second a "C" line is sent while the connection is running.
	    		      if(new Date().getTime() > t.getTime() + 1000)
	    		      {      	
	    		        os.write("C\n\r".getBytes());
	    		        t = new Date();
	    		      }	        
	    			  // Jetzt den Sendequeue behandeln
	    		      work_send_queue();
	    			}
	    		 while(!connection_restart);
	    			
	    			connection_restart = false;
	    			life_status = 3;
	    			bt_changeflag = true;
		  			os.close();
		  			is.close();
		  			conn.close();
		  			os=null;
		  			is=null;
	    		  
				} catch (IOException e1) {
					// On an I/O error the link is closed and retried every 300 ms for as long as
					// connection_aktiv stays set.
					life_status = 10;
					bt_changeflag = true;
					e1.printStackTrace();
					try {
						if(os != null) os.close();
						if(is != null) is.close();
						if(conn != null) conn.close();
					} catch (IOException e2) {
					}
					os=null;
					is=null;
					conn=null;
				}  				
    		}
    		// end Connectionstart	
    		
    		
    	    try
    	    {
    	      sleep(300);
    	    } catch (Exception ex)
    	    {
    	    }    		
    	}
    }
    
    
    byte[] linebuffer = new byte[1000];
    int linebuffer_pos=0;
    
    public void data_read(byte[] buffer, int len)
    {
    	for (int i=0; i<len;i++)
    	{
    		byte z = buffer[i];
    		// Zero bytes are skipped and never stored.
    		if (z != 0)
    		{
    			if ((z == '\r') || (z == '\n'))
    			{   				
    				// A CR or LF ends the line, so a CR LF pair also hands an empty line to the
    				// receiver.
    				String line = new String (linebuffer,0,linebuffer_pos);
    				
                     if(CUpdateHandler.upload_active)
                     {
                    	 CUpdateHandler.MyInstance.StringRecive(line);
                    	 
                     } else
                    	 StringRecive(line); 
    				linebuffer_pos = 0;
    			}
    			else
    			{
    				// Bytes past the 1000-byte buffer are dropped until the next line end, so an
    				// overlong line arrives truncated.
    				if (linebuffer_pos < linebuffer.length)
       				linebuffer[linebuffer_pos++] = z;
    			}
    		}

    	}
    }
    

    public void work_send_queue() {
      CParameter par;
      if (sendQueue.size() > 0)
      {

        CAdjustment adjustment = (CAdjustment) sendQueue.get(0);
        par = CParameter.getParameterFromId(adjustment.getParameter());
        String out_String;

        // Spezielle Konstellationen
        if (adjustment.getParameter() == 999) // Sync
        {
          switch (adjustment.getValue())
          {
          case 1:
            try
            {
              os.write(new String("A\n").getBytes());
            } catch (Exception ex2)
            {
            }

            break;

          } // Fallunterscheidung
          // Other values are no command: they are dropped like a sent one.
          sendQueue.remove(0);

        } else
        {
          // HIer kommen die Standardbefehle

          if (param_ack)
          {
            param_ack = false;
            param_ack_timeout = 0;
            // nun wird der queue raus gesucht
            if (par.sendSerialOptimize)
            { // Nur des Aktuelle müssen
              // With sendSerialOptimize, every queued entry for this parameter is removed and only
              // the newest value is sent.
              adjustment = getLastQueueElement(adjustment);
            } else
              sendQueue.remove(0);

            out_String = CSerialSubsystem.genOutInfo(adjustment.getParameter(),
                adjustment.getValue());

            try
            {
              os.write( new String(out_String+"\n").getBytes());
            } catch (Exception ex1)
            {
            }

            System.out.println("Sende:" +out_String );

            informListenersActive(0);

          } // end if ! param_ack
        }
      } // end if (SendeQueue !=0)
      if (!param_ack)
      {

        // This counts calls, not time; the run loop calls it once per read, so the wait for a 'B'
        // reply depends on how often data arrives.
        if ((param_ack_timeout++) > 200)
        { // Timeout wenn
          // keine antwort
          // da ist
          informListenersActive(2);
         
          JOptionPane.showMessageDialog(null,
              l.s("transmission error. Please check Connection!"), l.s("Error"),
              JOptionPane.ERROR_MESSAGE);
          System.out.println("Timeout!");
          
          // After a timeout the next queued entry is sent, and the unanswered one is not resent.
          param_ack = true;

        }
      }
    }
    
    // Checken auf Checksummen, dann die Pakete nehmen
    public void StringRecive(String buffer)
    {
      
        if(buffer.indexOf(";")>=0) // Prüfsumme gibt es, kann gleich ausgewertet werden
        {
          String S_csum = buffer.substring(buffer.indexOf(";")+1);
          // Checksumme parsen
          int icsum = 0;
          try {
            // A trailing field that is not a number becomes -1, which no masked sum in 0..255 can
            // match, so the line is dropped.
            icsum = Integer.parseInt(S_csum);
          } catch (NumberFormatException ex) {
            icsum = -1;
          }
          buffer = buffer.substring(0,buffer.indexOf(";")+1);
          
          // The checksum is the sum of the character codes up to and including the ';', masked to
          // one byte; e.g. "I5:10;" sums to 340, and 340 & 0xFF = 84.
          int csum = 0;
          for(int k=0;k<buffer.length();k++)
            csum+=(int)buffer.charAt(k);
          
          csum = csum & 0xFF;
          
          // From here on the buffer holds only the payload in front of the ';', so the checks
          // below never see the checksum.
          buffer = buffer.substring(0,buffer.indexOf(";"));          
          
          if(csum != icsum) {
            System.out.println("Checksumerror bei empfangenen Daten!"+buffer);
            return;
          }
        }
        
        // Did ok
        if ((buffer.startsWith("B")) && (!buffer.startsWith("BOO")) && (!buffer.startsWith("B:")))
        {
          param_ack = true; // Ja wir haben ne Antwort! *G*
          informListenersActive(1); // Melden wir also das wir glücklich sind
                    
          // Jetzt verbuchen wir den Wert richtig!
          int x = buffer.indexOf(":");
          buffer = buffer.substring(1); // Erstes Zeichen weg
          // Like the info branch, x was taken before the cut, so the value starts just after the
          // colon; a 'B' line with no colon or no number is an answer without a status.
          int status = 0;
          try {
            String value_str = buffer.substring(x);
            status = Integer.parseInt(value_str);
          } catch (Exception ex) {
          }
          
          switch(status)
          {
            case 1: informListenersActive(1);break;
            case 2: informListenersActive(1);break;
            case 3: informListenersActive(3);break;
            default:
          }
          // Oja wir befinden uns im Win, sagen das dem Zeug hier
          informListenersActive(1);
        }
         
        if (buffer.startsWith("AT")) {
          letztes_telegramm = System.currentTimeMillis();
        }
         
        /*************************************
         * Hier wird das Info Telegramm ausgewertet.
         */
        if (buffer.startsWith("I"))
        {
          try
          {
            int x = buffer.indexOf(":");
            buffer = buffer.substring(1); // Erstes Zeichen weg
            // x was taken before the first character was cut off, so x-1 is the colon's position
            // in the shortened string; e.g. "I12:7" gives param "12" and value "7".
            String param_str = buffer.substring(0, x-1);
            // The value starts at the shortened index x, which is one past the colon.
            String value_str = buffer.substring(x);
            if (value_str.indexOf(' ') >= 0) { // Multiinfo!
              int param = Integer.parseInt(param_str);
              StringTokenizer st = new StringTokenizer(value_str);
              while (st.hasMoreElements()) {
                int value = Integer.parseInt(st.nextToken());
                CParameter.adjustParameter(new CAdjustment(mySourceId, param, value));
  
              }
            } else { // Einzelinfo
              int param = Integer.parseInt(param_str);
              int value = Integer.parseInt(value_str);
              CParameter.adjustParameter(new CAdjustment(mySourceId, param, value));           
            }
            letztes_telegramm = System.currentTimeMillis();
          } catch (Exception ex) {
          }
        }    
      
    }

    

    /*****************************************************************************************************
     * Parameterwerte wurden verändert und es soll nun ge zu queuen.
     *  
     */
    public void newValue(CParameter parameter, CAdjustment adjustment) {
      if (CMainClass.PortSimulationMode)
        return;

      // Changes this subsystem made itself are not echoed back to the device.
      if (adjustment.getSourceID() != mySourceId)
        if (parameter.sendSerial) {
          System.out.println("Serial Info: parameter ="
              + parameter.id + " Adj = " + adjustment.getValue());
          addQueue(new CAdjustment(mySourceId, parameter.id, adjustment.getValue()));
        }
    }

    public synchronized CAdjustment getLastQueueElement(CAdjustment adjustment)
    {
      // Wenn der Adjustment des gleichen Parameters da ist, nehmen wir den, sonst
      // nichts!
      CAdjustment a_ret = adjustment;
      CAdjustment a_new;

      for (int i = 0; i < sendQueue.size(); i++)
      {
        a_new = (CAdjustment) sendQueue.get(i);
        if (a_new.getParameter() == adjustment.getParameter())
        {
          a_ret = a_new;
          sendQueue.removeElementAt(i);
          // Step the index back because removeElementAt shifted the later entries down one place.
          i--;
        }
      }

      return a_ret;
    }

    public synchronized void addQueue(CAdjustment adjustment)
    {
      sendQueue.add(adjustment);
    }
    
    


	// Diese Funktion wird immer dann benutzt um den
    // allgemeinen (Verbindungs) Status zu signalisieren
    public void informListeners(int my_state){
      ISerialStateListener listener;
      for (int i = 0; i < Listeners.size(); i++) {
        listener = (ISerialStateListener) Listeners.get(i);
        listener.stateChanged(my_state);
      }
    }

    public void informListenersActive(int my_state){
        ISerialStateListener listener;
        for (int i = 0; i < Listeners.size(); i++) {
          listener = (ISerialStateListener) Listeners.get(i);
          listener.stateActive(my_state);
        }
      }


    

    /************************************************************
     * Listener der immer wenn sich was tut Bescheid weiss. Zum Beispiel wenn
     * hinten ne Antwort vom modul kommt!
     */
    public void addStateListener(ISerialStateListener l) {
      Listeners.add(l);
      // A new listener is told the current link state at once; before the first monitor pass that
      // state is -1.
      l.stateChanged(old_state);
    }    
    
    
    
    /**********************************************
     * Nun folgt der Kram für die Bluetooth Gerätesuche
     ***********************************************/
    public void deviceDiscovered(RemoteDevice remoteDevice,
			DeviceClass deviceClass)
    {
		  String sName = "";
			try
			{
				sName = remoteDevice.getFriendlyName(true);
			} catch (IOException e1)
			{
			}
			
			BtEntry entry = new BtEntry();			
			entry.adresse = remoteDevice.getBluetoothAddress();
			entry.sName = sName;
			
			bt_list.add(entry);
			bt_changeflag = true;
			
			System.out.println("Device discovered " + sName+" adr="+entry.adresse);
		}

    public void servicesDiscovered(int transID, ServiceRecord[] serviceRecords) {
		System.out.println("Service discovered");

	}
    public void serviceSearchCompleted(int transID, int responseCode)
    {
	  System.out.println("Service search completed");	
	}

    public void inquiryCompleted(int discType)
    {
      discover_running = false;
      bt_changeflag = true; // the selector enables Rescan again only on a change
      System.out.println("Inquiry completed");
	}
}
