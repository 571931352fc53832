/*
 * Manages one serial port link: it opens the port, polls the device, sends parameter changes one
 * at a time and parses incoming replies. Parameter changes from other sources arrive through
 * newValue and are queued. The background loop in run sends each change as a checksummed frame and
 * waits for a "B" acknowledgement, handled in StringRecive, before sending the next. Incoming "I"
 * lines update parameters and refresh the time of the last telegram. From that time the loop
 * derives a link state, which it reports to registered listeners.
 */
package galrefen;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

import ralvabex.Port;
import ralvabex.Portlist;
import ralvabex.ReadListener;

/*
 * hier werden alle serial Portes verwaltet Empfang und Senden *
 * 
 */

public class CSerialSubsystem 
	extends Thread
	implements IDataInfoListener, ReadListener
	{
	/**
	 * Points to the most recently constructed subsystem and is returned by getInstance.
	 */
	private static CSerialSubsystem myInstance;
	
	/**
	 * Tags adjustments made here, so newValue can ignore changes that came from the port instead
	 * of echoing them back.
	 */
	private int mySourceId;
	public static Port p=null;
	
	/**
	 * Time of the last successfully parsed "I" telegram; run compares it with the clock to pick
	 * state 1 or 2.
	 */
	private long letztes_telegramm=System.currentTimeMillis();
	private long cyclic_test=System.currentTimeMillis();
	private Vector sendQueue=new Vector();
	/**
	 * 1 means no telegram in the last second and 2 means one arrived within it; listeners also
	 * receive 3 when the port opens and 4 when it closes.
	 */
	private int state=1;
	/**
	 * True while a new parameter frame may be sent; cleared after a send and set again by a "B"
	 * reply or by the timeout in run.
	 */
	private boolean param_ack=true;
	/**
	 * Counts loop passes while waiting for an acknowledgement; each pass sleeps 10 ms, so more
	 * than 200 passes is at least about two seconds.
	 */
	int param_ack_timeout=0;
	
	
	private Vector Listeners=new Vector();
	
	
	public CSerialSubsystem()
		{
		myInstance=this;
		mySourceId=++CUiObjectParameter.id_count;	//hack !!!
		CParameter.addAllChangeListener(this);
		// The port is opened before the loop thread starts, so the first passes already see it.
		startPort();
		start();
		}
		

	public void stopPort()
		{
		if (p!=null)
			{
			p.Close();
            informListeners(4);
			}
		p=null;
		// Resetting the telegram time makes the next loop pass fall back to state 1.
		letztes_telegramm=0;
		
		}
	

	
	public void startPort()
		{
		if (CMainClass.PortSimulationMode)
			return;
		
			
			// An override port is used once and then cleared, so a later restart uses the selected
			// port again.
			if (CMainClass.overridePort!=null)
				{
				p=new Port(CMainClass.overridePort);
				CMainClass.overridePort=null;
				}
			else
				p=new Port(Portlist.getInstance().getSelectedPort());
			
			System.out.println("Oeffne Port "+ p.getName());
			try{
				sleep(500);
				}
			catch(InterruptedException E){}
			
			// On success the port is set to 9600 baud and this object becomes its read listener;
			// on failure an error is shown and p stays null.
			if ( p.Open() )
				{
				p.Setup(9600,0);
				p.StartReadThread(this);
				System.out.println("geoeffent "+ p.getName());
				informListeners(3);
				}
			else
				{
				JOptionPane.showMessageDialog(null, l.s("Selected Port")+" "+p.getName()+" "+l.s("cannot be opened!"),l.s("Error"),JOptionPane.ERROR_MESSAGE);
				
				p=null;
				}
		
		
		}
	public Port getPort()
		{
		return p;
		}
	public String getOpenPortName()
		{
		if (p!=null)
			return p.getName();
		return ("<none>");
		
		}
	
	public static CSerialSubsystem getInstance()
		{
		return(myInstance);
		}
		
	/**
	 * Frame is "S<addr>:<value>;" followed by the decimal low byte of the sum of all chars up to
	 * and including ';'. E.g. address 1, value 2 gives "S1:2;" with char sum 299, so the checksum
	 * is 43 and the frame is "S1:2;43".
	 */
	public static String genOutInfo(int adresse,int value)
		{
		String s="S"+adresse+":"+value+";";
		int csum=0;
				
		for(int k=0;k<s.length();k++)
			csum+=(int)s.charAt(k);
		
		csum&=0x000000FF;
		s+=csum;			
		
		return(s);
		}
	

	
	public void run()
		{
		while(true)
			{
			// Every two seconds a "C" poll is written, except while an upload is active.
			if (System.currentTimeMillis()-cyclic_test>2000)
                {
				cyclic_test=System.currentTimeMillis();
				if (!CUpdateHandler.upload_active)
                    {
					try {
						if (p!=null)
							{
							System.out.println("Sende C");
							p.Write("C\n");
							}
						}
					catch(Exception ex1){ex1.printStackTrace();}
					}
                }
			// Only the head of the queue is handled per pass, so frames go out at most one per
			// loop iteration.
			if (sendQueue.size()>0)
				{
				CAdjustment a=(CAdjustment)sendQueue.get(0);
				CParameter par=CParameter.getParameterFromId(a.getParameter());
								
				// Parameter 999 is a command rather than a value; only value 1 ("A") is handled.
				// Any other value is removed without sending anything.
				if (a.getParameter()==999)
                    {
					switch(a.getValue())
                        {
						case 1:
                            {
							try {p.Write("A\n");}
							catch(Exception ex){}
                            }
                        }
					sendQueue.remove(0);
                    }
				else
					{
					if (param_ack)
                        {
						param_ack=false;
						param_ack_timeout=0;
						// Collapses every queued change of this parameter into its newest value;
						// for queued values 5, 6 and 7 for parameter 10, only value 7 is sent and
						// all three entries are removed.
						if (par.sendSerialOptimize)
							{
							a=getLastQueueElement(a);
							}
						else
							{
							sendQueue.remove(0);
							}
						String s=genOutInfo(a.getParameter(),a.getValue());
						try{
								p.Write(s+"\n");
							}
						catch(Exception ex){}
						System.out.println("Sende:"+s);
						// stateActive codes: 0 after sending, 1 on acknowledgement, 2 on timeout
						// and 3 for status 3.
						informListenersActive(0);
                        }
					}
				}
			if (!param_ack)
                {
				// After the timeout the send lock is released, so the next queued change can go
				// out even without a reply.
				if (param_ack_timeout++>200)
					{
					informListenersActive(2);
					JOptionPane.showMessageDialog(null,l.s("transmission error. Please check Connection!"),l.s("Error"),JOptionPane.ERROR_MESSAGE);
						System.out.println("Timeout!");
					param_ack=true;
					}
                }
			try{sleep(10);}catch(InterruptedException e){e.printStackTrace();}
			
			switch(state)
				{
				case 1:
					if (System.currentTimeMillis()-letztes_telegramm<1000)
                        {
						state=2;
						informListeners(state);
                        }
					break;
				case 2:
					if (System.currentTimeMillis()-letztes_telegramm>1000)
                        {
						state=1;
						informListeners(state);
                        }
					break;
					
				}
			}
		}
	public void informListeners(int my_state)
		{
		for (int i=0;i<Listeners.size();i++)
			{
			ISerialStateListener l=(ISerialStateListener)Listeners.get(i);
			l.stateChanged(my_state);
			}
		}
	public void informListenersActive(int my_state)
		{
		for (int i=0;i<Listeners.size();i++)
			{
			ISerialStateListener l=(ISerialStateListener)Listeners.get(i);
			l.stateActive(my_state);
			}
		}
	//returnt immer das letze auf dem stack fals vorhanden.
	//alle Einträge desselben Parameters werden aus der Queue entfernt
	public synchronized CAdjustment getLastQueueElement(CAdjustment a)
		{
		CAdjustment a_ret=a;
		// The scan includes the head entry itself, so it is removed too; the later match wins.
		for (int i=0;i<sendQueue.size();i++)
			{
			
			CAdjustment a_new=(CAdjustment)sendQueue.get(i);
			if (a_new.getParameter()==a.getParameter())
				{
				a_ret=a_new;
				sendQueue.removeElementAt(i);
				// Steps back because removal shifts the next element into index i.
				i--;
				}
		
			}
		
		return(a_ret);
		}
	public synchronized void addQueue(CAdjustment a)
		{
		sendQueue.add(a);
		}
	public void newValue(CParameter parameter,CAdjustment adjustment)
		{
		if (CMainClass.PortSimulationMode)
			return;
		// Only parameters marked for serial sending are queued, and only when the change came from
		// another source.
		if ((adjustment.getSourceID()!=mySourceId)&&(parameter.sendSerial))
			addQueue(new CAdjustment(mySourceId ,parameter.id,adjustment.getValue()));
		}
		
		
	//received Daten
	public void StringRecive(String buffer)
		{
		//checksumme begin
		if (buffer.indexOf(";")>=0)
			{
			//empfangene checksumme
			String S_csum=buffer.substring(buffer.indexOf(";")+1);
			// The checksum is the decimal text after ';'; unparsable text gives -1, which never
			// matches the 0..255 sum. Lines without ';' skip the check.
			int icsum=0;
			try{
				icsum=Integer.parseInt(S_csum);
				}
			catch(NumberFormatException e){icsum=-1;}

			buffer=buffer.substring(0,buffer.indexOf(";")+1);
		
			int csum=0;	
		
			for(int k=0;k<buffer.length();k++)
				{
				csum+=(int)buffer.charAt(k);
				}
			
			csum&=0x000000FF;
			// From here on, buffer holds only the payload, without ';' and checksum.
			buffer=buffer.substring(0,buffer.indexOf(";"));
			if (csum!=icsum)
				{
				System.out.println("Checksumerror bei empfangenen Daten!"+buffer);
				return;
				}
			}
		//checksumme ende
		
		
		/*
			B1:1
			B1:2
			B1:3
		return code zum bestätiugen der ausführung durch die Firmware
		 */
		if (buffer.startsWith("B")&&!buffer.startsWith("BOO")&&!buffer.startsWith("B:"))	//Bestätigung der Verarbeitung des Telegrammes durch den Slave
			{
			param_ack=true;
            informListenersActive(1);
			// For "B12:3", x is 3, buffer becomes "12:3", param_str "12" and value_str "3"; the
			// x-1 and x offsets account for the removed leading letter.
			int x=buffer.indexOf(":");
			buffer=buffer.substring(1);
			String param_str=buffer.substring(0,x-1);
			String value_str=buffer.substring(x);
			
			int param=Integer.parseInt(param_str);
			int status=Integer.parseInt(value_str);
		
			switch(status)
                {
				case 1:
					informListenersActive(1);
					break;
				case 2:
					informListenersActive(1);
					break;
				case 3:
					informListenersActive(3);
					break;
					
                }
            // This runs after the switch, so after status 3 listeners get 3 and then 1.
            informListenersActive(1);
			}
		
		
		/*
			I500:1
			I501:4
			I506:1
			
			erhaltene Parameter werden geschrieben und an alle Clients übermittel
			*/
		if (buffer.startsWith("I"))
			{
			try
			{
			int x=buffer.indexOf(":");
			buffer=buffer.substring(1);
			String param_str=buffer.substring(0,x-1);
			String value_str=buffer.substring(x);
			int param;
			int value;
			
				// Space-separated values are applied in order to the same parameter; "I7:1 2"
				// gives adjustments with values 1 and then 2.
				if (value_str.indexOf(' ')>=0)		//mehrere Werte durch Leerzeichen getrennt
					{
					param=Integer.parseInt(param_str);
					StringTokenizer st=new StringTokenizer(value_str);
					while (st.hasMoreElements())
						{
						value=Integer.parseInt(st.nextToken());
						CParameter.adjustParameter(new CAdjustment(mySourceId,param,value));
						}
					}
				else
					{
					param=Integer.parseInt(param_str);
					value=Integer.parseInt(value_str);
					CParameter.adjustParameter(new CAdjustment(mySourceId,param,value));
					}
				
			// Reached only if every number parsed; any exception drops the line without refreshing
			// the telegram time.
			letztes_telegramm=System.currentTimeMillis();
			}
		catch(Exception E){}
			}
		}
		
	
	

	public void addStateListener(ISerialStateListener l)
		{
		Listeners.add(l);
		// A new listener is told the current link state right away.
		l.stateChanged(state);
		}
		
	
	
	}
