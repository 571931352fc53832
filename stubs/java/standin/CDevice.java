/*
 * Stand-in for the controller device: plays the device over a byte stream (a pty end made by
 * socat, the stream of the USB stand-in, or an SPP stream of the Bluetooth stand-in).
 *
 * Register store: initial values, ranges and flags from stubs/device/registers.txt (format in
 * that file). Line protocol (CR or LF end a line, empty lines ignored; a line holding ';' must
 * carry the checksum: payload + ";" + decimal(sum of the chars of payload+";" & 0xFF)):
 *   host -> device  "C" keep-alive (traced), "A" all values, "S<id>:<v>;<cs>" write a register
 *   device -> host  "I<id>:<v>" / "I<id>:<v1> <v2> ...", "B<id>:<status>" (1 ok, 2 value clamped
 *                   to the range, 3 bad checksum), "AT" alive (option --alive, for USB/BT)
 * Command registers: 999=1 send all; 107=63 / 64 last 100 / all event log entries on 140;
 * 107=51 enter the bootloader.
 * Event log: each entry goes out as "I140:<code> <duration>", newest first (the host puts each
 * code it receives in front of its list, so its list ends in time order, and a duration value
 * belongs to the code just received); the duration value is 0xF0 + seconds - 1 (1..16 s, the time
 * since the entry before it; 1 for the oldest entry sent). Codes: 0x0E power-on / restart,
 * 0x02 critical reset (restart after a failed update), 0x20 bad checksum, 0x21 write out of range.
 * Unsolicited, every 250 ms: the "live" registers as a changing signal (graph mode "transient":
 * two samples of 130,131,133..139,132 as single frames; "fft": one 128-value I130 spectrum frame;
 * "fftlocal": one 128-sample I130 frame then I127:1), about once a second the "info" registers.
 * Unlock (--unlock): one second after the first sync it sends I494, I495 (values from the store)
 * and I496:1, as a device starting the handshake does; S496 answers are only traced.
 * Bootloader: S107:51 -> "R:", "XB" -> "BOOT:", then each record line is checked as an S-record
 * (count + address + data + checksum, checksum = ones' complement of the sum of count, address and
 * data bytes) and answered "OK" or "ERROR"; a 'g' at the start of a line leaves it. New version
 * after an upload without errors: an S0 record whose text holds "major.minor[.patch]" sets 109 to
 * major*16+minor and 499 to patch (or 0); without such a record 499 is incremented.
 */
package standin;

import java.io.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CDevice
{
	public static final int EV_POWER_ON=0x0e, EV_CRITICAL_RESET=0x02, EV_CHECKSUM=0x20, EV_RANGE=0x21;
	static final int NORMAL=0, WAIT_XB=1, BOOT=2;
	static final int[] TRANSIENT_ORDER={130,131,133,134,135,136,137,138,139,132};

	static class Reg
	{
		int value, min=-127, max=127;
		String flags="";
	}

	final TreeMap<Integer,Reg> regs=new TreeMap<Integer,Reg>();
	final ArrayList<long[]> log=new ArrayList<long[]>();
	final InputStream in;
	final OutputStream out;
	final PrintStream trace;
	/** Send "AT" alive lines (the USB and Bluetooth hosts take them as a sign of life). */
	public boolean alive=false;
	/** Start the unlock handshake one second after the first sync. */
	public boolean unlock=false;
	/** "transient", "fft" or "fftlocal": how register 130.. is streamed. */
	public String graph="transient";

	volatile boolean running=false;
	Thread reader, ticker;
	int mode=NORMAL, okCount, errCount;
	String s0Text=null;
	long unlockAt=0, t0=System.currentTimeMillis();
	boolean unlockDone=false;
	StringBuilder line=new StringBuilder();

	public CDevice(InputStream in, OutputStream out, PrintStream trace) throws IOException
	{
		this(in, out, trace, new File(System.getProperty("standin.registers", "stubs/device/registers.txt")));
	}

	public CDevice(InputStream in, OutputStream out, PrintStream trace, File registers) throws IOException
	{
		this.in=in;
		this.out=out;
		this.trace=trace!=null ? trace : System.out;
		BufferedReader br=new BufferedReader(new FileReader(registers));
		String s;
		while ((s=br.readLine())!=null)
		{
			if (s.indexOf('#')>=0)
				s=s.substring(0, s.indexOf('#'));
			String[] t=s.trim().split("\\s+");
			if (t[0].length()==0)
				continue;
			Reg r=new Reg();
			r.value=Integer.parseInt(t[1]);
			int k=2;
			if (t.length>=4 && t[2].matches("-?\\d+"))
			{
				r.min=Integer.parseInt(t[2]);
				r.max=Integer.parseInt(t[3]);
				k=4;
			}
			for (; k<t.length; k++)
				r.flags+=" "+t[k]+" ";
			regs.put(Integer.parseInt(t[0]), r);
		}
		br.close();
		trace("registers loaded from "+registers+": "+regs.size());
	}

	public void start()
	{
		running=true;
		event(EV_POWER_ON, "power on");
		reader=new Thread("device reader")
		{
			public void run()
			{
				byte[] buf=new byte[256];
				try
				{
					while (running)
					{
						if (in.available()<=0)
						{
							Thread.sleep(10);
							continue;
						}
						int n=in.read(buf);
						if (n<0)
							break;
						for (int i=0; i<n; i++)
							feed(buf[i]&0xff);
					}
				}
				catch (Exception e)
				{
					trace("reader ended: "+e);
				}
			}
		};
		ticker=new Thread("device ticker")
		{
			public void run()
			{
				for (int n=0; running; n++)
				{
					try {Thread.sleep(250);} catch (InterruptedException e) {}
					if (running)
						tick(n);
				}
			}
		};
		reader.setDaemon(true);
		ticker.setDaemon(true);
		reader.start();
		ticker.start();
	}

	public void stop()
	{
		running=false;
		try
		{
			if (reader!=null) reader.join(1000);
			if (ticker!=null) ticker.join(1000);
		}
		catch (InterruptedException e) {}
		trace("stopped");
	}

	synchronized void feed(int b)
	{
		if (b==0)
			return;
		if (b=='\r' || b=='\n')
		{
			if (line.length()>0)
			{
				String s=line.toString();
				line.setLength(0);
				receive(s);
			}
			return;
		}
		// The host ends an upload with "\r\ng" and a bare "g" (no line end): act on the character.
		if (line.length()==0 && b=='g')
		{
			go();
			return;
		}
		if (line.length()<1000)
			line.append((char)b);
	}

	void receive(String s)
	{
		trace("<- "+s);
		if (mode!=NORMAL)
		{
			boot(s);
			return;
		}
		String p=s;
		if (s.indexOf(';')>=0)
		{
			p=s.substring(0, s.indexOf(';'));
			int cs;
			try {cs=Integer.parseInt(s.substring(s.indexOf(';')+1));}
			catch (NumberFormatException e) {cs=-1;}
			if (cs!=sum(p+";"))
			{
				event(EV_CHECKSUM, "bad checksum: "+s+" (expected "+sum(p+";")+")");
				if (p.startsWith("S") && p.indexOf(':')>1)
					send("B"+p.substring(1, p.indexOf(':'))+":3", true);
				return;
			}
		}
		if (p.equals("A"))
			dump();
		else if (p.equals("C"))
			;	// keep-alive, traced above
		else if (p.startsWith("S") && p.indexOf(':')>1)
			write(p);
		else
			trace("unknown line ignored");
	}

	void write(String p)
	{
		int id, v;
		try
		{
			id=Integer.parseInt(p.substring(1, p.indexOf(':')));
			v=Integer.parseInt(p.substring(p.indexOf(':')+1).trim());
		}
		catch (NumberFormatException e)
		{
			trace("bad S frame ignored");
			return;
		}
		if (id==107 && v==51)
		{
			trace("enter bootloader");
			mode=WAIT_XB;
			okCount=errCount=0;
			s0Text=null;
			send("R:", false);
			return;
		}
		Reg r=regs.get(id);
		if (r==null)
		{
			r=new Reg();
			regs.put(id, r);
			trace("new register "+id);
		}
		int nv=Math.max(r.min, Math.min(r.max, v));
		r.value=nv;
		if (nv!=v)
		{
			event(EV_RANGE, "write out of range: "+id+"="+v+" ("+r.min+".."+r.max+"), stored "+nv);
			send("B"+id+":2", true);
			send("I"+id+":"+nv, true);
		}
		else
			send("B"+id+":1", true);
		if (id==999 && nv==1)
			dump();
		if (id==107 && (nv==63 || nv==64))
			sendLog(nv==63 ? 100 : log.size());
		if (id==496)
			trace("unlock answer byte: "+nv);
	}

	void dump()
	{
		int n=0;
		for (Map.Entry<Integer,Reg> e : regs.entrySet())
			if (!e.getValue().flags.contains(" cmd "))
			{
				send("I"+e.getKey()+":"+e.getValue().value, false);
				n++;
			}
		trace("-> all values: "+n+" registers");
		if (unlock && !unlockDone && unlockAt==0)
			unlockAt=System.currentTimeMillis()+1000;
	}

	void sendLog(int max)
	{
		int from=Math.max(0, log.size()-max);
		for (int i=log.size()-1; i>=from; i--)
		{
			long d=i>from ? Math.max(1, Math.min(16, (log.get(i)[1]-log.get(i-1)[1]+500)/1000)) : 1;
			send("I140:"+log.get(i)[0]+" "+(0xf0+d-1), true);
		}
		trace("-> event log: "+(log.size()-from)+" entries");
	}

	void event(int code, String text)
	{
		log.add(new long[] {code, System.currentTimeMillis()});
		if (log.size()>1000)
			log.remove(0);
		trace("event 0x"+Integer.toHexString(code)+": "+text);
	}

	void boot(String s)
	{
		if (s.equals("C"))
			return;	// USB and Bluetooth keep sending keep-alives
		if (s.indexOf(':')>=0)
			send("R:", false);	// the host repeats S107:51 until it sees BOOT:
		else if (s.equals("XB"))
		{
			mode=BOOT;
			send("BOOT:", false);
		}
		else if (mode==BOOT)
		{
			if (checkRecord(s.trim()))
			{
				okCount++;
				send("OK", false);
			}
			else
			{
				errCount++;
				trace("bad record");
				send("ERROR", false);
			}
		}
		else
			trace("ignored in bootloader");
	}

	boolean checkRecord(String s)
	{
		if (s.length()<4 || s.charAt(0)!='S' || (s.length()&1)!=0)
			return false;
		int t=s.charAt(1)-'0';
		int al=(t==0 || t==1 || t==5 || t==9) ? 2 : (t==2 || t==6 || t==8) ? 3 : (t==3 || t==7) ? 4 : -1;
		int n=(s.length()-2)/2;
		int[] b=new int[n];
		for (int i=0; i<n; i++)
		{
			int hi=Character.digit(s.charAt(2+2*i), 16), lo=Character.digit(s.charAt(3+2*i), 16);
			if (hi<0 || lo<0)
				return false;
			b[i]=hi*16+lo;
		}
		if (al<0 || b[0]!=n-1 || b[0]<al+1)
			return false;
		int sum=0;
		for (int i=0; i<n-1; i++)
			sum+=b[i];
		if (((~sum)&0xff)!=b[n-1])
			return false;
		if (t==0)
		{
			StringBuilder sb=new StringBuilder();
			for (int i=1+al; i<n-1; i++)
				sb.append((char)b[i]);
			s0Text=sb.toString();
			trace("S0 header: "+s0Text);
		}
		return true;
	}

	void go()
	{
		if (mode==NORMAL)
		{
			trace("<- g (not in bootloader, ignored)");
			return;
		}
		trace("<- g: leave bootloader, "+okCount+" records OK, "+errCount+" bad");
		if (okCount>0 && errCount==0)
		{
			Matcher m=Pattern.compile("(\\d+)\\.(\\d+)(?:\\.(\\d+))?").matcher(s0Text!=null ? s0Text : "");
			if (m.find())
			{
				regs.get(109).value=Integer.parseInt(m.group(1))*16+Integer.parseInt(m.group(2));
				regs.get(499).value=m.group(3)!=null ? Integer.parseInt(m.group(3)) : 0;
			}
			else
				regs.get(499).value++;
			event(EV_POWER_ON, "restart after update, version 0x"+Integer.toHexString(regs.get(109).value)+" patch "+regs.get(499).value);
		}
		else
			event(okCount+errCount>0 ? EV_CRITICAL_RESET : EV_POWER_ON, "restart from bootloader without a complete update");
		mode=NORMAL;
	}

	synchronized void tick(int n)
	{
		if (mode!=NORMAL)
			return;
		double t=(System.currentTimeMillis()-t0)/1000.0;
		for (Map.Entry<Integer,Reg> e : regs.entrySet())
		{
			int id=e.getKey();
			if (e.getValue().flags.contains(" live ") && (id<130 || id>139))
				send("I"+id+":"+signal(id, t), false);
		}
		if (graph.equals("fft") || graph.equals("fftlocal"))
		{
			Reg r=regs.get(130);
			StringBuilder sb=new StringBuilder("I130:");
			double peak=64+50*Math.sin(0.3*t);
			for (int i=0; i<128; i++)
			{
				double v=graph.equals("fft") ? r.max*0.9*Math.exp(-Math.pow((i-peak)/6, 2))
					: r.max*0.9*Math.sin(2*Math.PI*i*(4+3*Math.sin(0.3*t))/128);
				sb.append(i==0 ? "" : " ").append(Math.max(r.min, Math.min(r.max, (int)Math.round(v))));
			}
			send(sb.toString(), false);
			if (graph.equals("fftlocal"))
				send("I127:1", false);
		}
		else
			for (int k=0; k<2; k++)
				for (int id : TRANSIENT_ORDER)
					if (regs.containsKey(id))
						send("I"+id+":"+signal(id, t+k*0.125), false);
		if (n%4==0)
			for (Map.Entry<Integer,Reg> e : regs.entrySet())
				if (e.getValue().flags.contains(" info "))
					send("I"+e.getKey()+":"+e.getValue().value, false);
		if (alive && n%2==0)
			send("AT", false);
		if (unlockAt!=0 && System.currentTimeMillis()>=unlockAt)
		{
			unlockAt=0;
			unlockDone=true;
			trace("unlock handshake: 494="+regs.get(494).value+" 495="+regs.get(495).value+" 496=1");
			send("I494:"+regs.get(494).value, true);
			send("I495:"+regs.get(495).value, true);
			send("I496:1", true);
		}
	}

	/** A sine inside the register's range; the pairs 2k/2k+1 (x/y) run a quarter turn apart. */
	int signal(int id, double t)
	{
		Reg r=regs.get(id);
		double c=(r.min+r.max)/2.0, a=(r.max-r.min)/2.0*0.9;
		double w=2*Math.PI*(0.25+0.05*((id/2)%5));
		r.value=(int)Math.round(c+a*Math.sin(w*t+(id%2)*Math.PI/2+(id/2)*0.9));
		return r.value;
	}

	static int sum(String s)
	{
		int cs=0;
		for (int k=0; k<s.length(); k++)
			cs+=s.charAt(k);
		return cs&0xff;
	}

	/** Sends one line; I and B frames get the checksum, the bootloader answers and AT do not. */
	synchronized void send(String s, boolean traced)
	{
		if (s.startsWith("I") || s.startsWith("B") && !s.startsWith("BOOT"))
			s=s+";"+sum(s+";");
		if (traced || !s.startsWith("I") && !s.equals("AT"))
			trace("-> "+s);
		try
		{
			out.write((s+"\r\n").getBytes("US-ASCII"));
			out.flush();
		}
		catch (IOException e)
		{
			if (running)
				trace("write failed: "+e);
			running=false;
		}
	}

	void trace(String s)
	{
		trace.println("[dev] "+new SimpleDateFormat("HH:mm:ss.SSS").format(new Date())+" "+s);
	}

	/** standin.CDevice tty-or-device-path [--registers FILE] [--trace FILE] [--unlock] [--alive] [--graph transient|fft|fftlocal] */
	public static void main(String[] args) throws Exception
	{
		if (args.length<1)
		{
			System.err.println("usage: standin.CDevice <tty-or-device-path> [--registers FILE] [--trace FILE] [--unlock] [--alive] [--graph transient|fft|fftlocal]");
			System.exit(2);
		}
		File registers=new File(System.getProperty("standin.registers", "stubs/device/registers.txt"));
		PrintStream tr=System.out;
		boolean unlock=false, alive=false;
		String graph="transient";
		for (int i=1; i<args.length; i++)
		{
			if (args[i].equals("--registers")) registers=new File(args[++i]);
			else if (args[i].equals("--trace")) tr=new PrintStream(new FileOutputStream(args[++i], true), true);
			else if (args[i].equals("--unlock")) unlock=true;
			else if (args[i].equals("--alive")) alive=true;
			else if (args[i].equals("--graph")) graph=args[++i];
		}
		final CDevice dev=new CDevice(new FileInputStream(args[0]), new FileOutputStream(args[0]), tr, registers);
		dev.unlock=unlock;
		dev.alive=alive;
		dev.graph=graph;
		dev.trace("device on "+args[0]);
		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			public void run()
			{
				dev.stop();
			}
		});
		dev.start();
		dev.reader.join();
	}
}
