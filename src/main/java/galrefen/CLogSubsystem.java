package galrefen;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * This class logs incoming parameters to a file
 */
public class CLogSubsystem
		extends Thread implements IDataInfoListener {
	/**
	 * Buffer for any incoming changes
	 */
	private Vector logBuffer;
	/**
	 * To where to write
	 */
	public FileOutputStream f = null;
	/**
	 * Timestamp
	 */
	public Date LogStartTimestamp;

	public CLogSubsystem() {
		// The buffer must exist before the listener is registered and the thread started, since
		// values can arrive at once.
		logBuffer = new Vector();
		// Start listening to all parameters
		CParameter.addAllChangeListener(this);
		// And start the thread
		start();

		File f = new File("logs");
		// \todo Everything in catch
		f.mkdir();
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy-HH-mm");
		// directly also start the log subsystem
		startLog(f.getName() + File.separator + "log" + df.format(new Date()) + ".txt");
	}

	/**
	 * Drains the buffer about once a second. Values that arrive while no file is open stay queued
	 * until a log is started.
	 */
	public void run() {
		// Lets be nice from time to time
		setPriority(Thread.MIN_PRIORITY);
		// Forever writing log files
		while (true) {
			// Wait a second
			try {
				sleep(1000);
			} catch (InterruptedException e) {
			}
			// Write buffered data to the log file; stopLog waits until this is done
			synchronized (this) { if (f != null) {
				while (true) {
					CAdjustment adjustment = getBuffer();
					if (adjustment == null) {
						break;
					}
					// \todo The format could be polished
					try {
						String s = "I" + adjustment.getParameter() + "," +
								adjustment.getValue() + "," +
								(adjustment.getTimestamp().getTime() -
										LogStartTimestamp.getTime()) + "\r\n";
						f.write(s.getBytes());
					} catch (IOException ex1) {
						ex1.printStackTrace();
					}
				}
				try {
					f.flush();
				} catch (IOException ex2) {
					ex2.printStackTrace();
				}
			} }
		}
	}

	/**
	 * Start of logging
	 *
	 * @param sFilename String
	 */
	public void startLog(String sFilename) {
		try {
			f = new FileOutputStream(sFilename);
			LogStartTimestamp = new Date();
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Stop of logging
	 */
	public synchronized void stopLog() {
		try {
			if (f != null)
				f.close();
			f = null;
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Adjustment at the end of the buffer
	 * stack
	 *
	 * @param adjustment CAdjustment
	 */
	public synchronized void addBuffer(CAdjustment adjustment) {

		// Called from the parameter listener and drained by the log thread, so both buffer methods
		// are synchronized.
		logBuffer.add(adjustment);

	}

	/**
	 * Take one adjustment values from the
	 * buffer
	 *
	 * @return CAdjustment
	 */
	public synchronized CAdjustment getBuffer() {
		if (logBuffer.size() == 0) {
			return null;
		}
		CAdjustment adjustment = (CAdjustment) logBuffer.get(0);
		logBuffer.remove(0);
		return adjustment;
	}

	// ******************************************************
	// * Callback of the info listener interface
	// ******************************************************

	public void newValue(CParameter p, CAdjustment adjustment) {
		CParameter par = CParameter.getParameterFromId(adjustment.getParameter());
		// Document it
		if (par.log) {
			addBuffer(adjustment);
		}
	}
}
