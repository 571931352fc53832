/*
 * Stand-in for the controller's Bluetooth module: a device on the BlueCove emulator stack that offers
 * an SPP service (RFCOMM channel 1, the first one the emulator hands out) and runs the device
 * stand-in (CDevice, with the "AT" alive lines the Bluetooth host expects) on each connection; the
 * register store and event log carry over from one connection to the next.
 * This side starts the emulator's RMI registry; the main program joins it:
 *   java -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistry=true -Dbluecove.deviceAddress=000BCE000001
 *        -Dbluecove.emulator.properties=stubs/device/bluecove.emulator.properties
 *        standin.CBluetoothDevice [--registers FILE] [--trace FILE] [--unlock] [--graph transient|fft|fftlocal]
 *   java -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost galrefen.CMainClass bluetooth
 * The friendly name comes from the emulator's properties file (<address>.deviceName).
 */
package standin;

import java.io.*;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class CBluetoothDevice
{
	public static void main(String[] args) throws Exception
	{
		File registers=new File(System.getProperty("standin.registers", "stubs/device/registers.txt"));
		PrintStream tr=System.out;
		boolean unlock=false;
		String graph="transient";
		for (int i=0; i<args.length; i++)
		{
			if (args[i].equals("--registers")) registers=new File(args[++i]);
			else if (args[i].equals("--trace")) tr=new PrintStream(new FileOutputStream(args[++i], true), true);
			else if (args[i].equals("--unlock")) unlock=true;
			else if (args[i].equals("--graph")) graph=args[++i];
		}
		LocalDevice local=LocalDevice.getLocalDevice();
		local.setDiscoverable(DiscoveryAgent.GIAC);
		StreamConnectionNotifier server=(StreamConnectionNotifier)Connector.open(
			"btspp://localhost:0000110100001000800000805F9B34FB;name=SPP;authenticate=false;encrypt=false");
		tr.println("[bt] "+local.getBluetoothAddress()+" \""+local.getFriendlyName()+"\" SPP "
			+local.getRecord(server).getConnectionURL(0, false));
		CDevice prev=null;
		while (true)
		{
			StreamConnection conn=server.acceptAndOpen();
			tr.println("[bt] connected");
			CDevice dev=new CDevice(conn.openInputStream(), conn.openOutputStream(), tr, registers);
			dev.alive=true;
			dev.unlock=unlock;
			dev.graph=graph;
			if (prev!=null)
			{
				// the module's link drops, the controller behind it keeps its registers and log
				dev.regs.putAll(prev.regs);
				dev.log.addAll(prev.log);
			}
			prev=dev;
			dev.start();
			while (dev.running && dev.reader.isAlive())
				Thread.sleep(100);
			dev.stop();
			conn.close();
			tr.println("[bt] disconnected");
		}
	}
}
