/*
 * Shows an event log in a dialog with a table, a graph above it and buttons to fetch, save or
 * close. The two fetch buttons clear the list and write 63 or 64 to parameter 107. Entries then
 * arrive one value at a time through newValue, which is registered on parameter 140 under myId.
 * Each value passes through the inner model's add and reload, which keep the shared Errors vector,
 * its computed times and the graph in step. A 100 ms timer counts quiet ticks. Once more than ten
 * pass without a new value, it swaps the wait label back for the table and re-enables the buttons.
 */
package galrefen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import net.n3.nanoxml.IXMLElement;

/**
 * Errorlist
 */
public class CErrorList
		extends JDialog implements ValueChangeListener {
	private JScrollPane jScrollPane1 = new JScrollPane();
	private JPanel ButtonPanel = new JPanel();
	private JButton CloseButton = new JButton();
	private JButton GetButton = new JButton();
	private JTable ErrorTable = new JTable();
	/**
	 * The model holds no rows of its own; it reads and writes Errors, which the graph, the
	 * selection listener and the PDF export also use.
	 */
	private CErrorListModel model = new CErrorListModel();
	/**
	 * Root element of errors.xml, or null; icon and description lookups treat null as an unknown
	 * code.
	 */
	private IXMLElement XMLErrorDesc = null;
	/**
	 * Holds CErr objects; add inserts every new code at index 0, so index 0 is always the entry
	 * added last.
	 */
	Vector Errors = new Vector();
	private JButton SaveButton = new JButton();
	/**
	 * Key under which this dialog's listeners are registered and later removed in dispose; it
	 * comes from a shared counter, so each instance gets a different one.
	 */
	private int myId = ++CUiObjectParameter.id_count;
	private JButton jButton1 = new JButton();
	private JLabel WaitLabel = new JLabel("Wait");
	/**
	 * Counts 100 ms ticks since the last request or received value; a value above 10 ends the wait
	 * view.
	 */
	private int timer_count = 0;
	private CErrorGraph PaintLabel = new CErrorGraph();
	/**
	 * Ticks every 100 ms while the dialog is open; stopped in dispose().
	 */
	private javax.swing.Timer t;

	/**
	 * Error. Wir speichern nur, bei welcher Zeit im
	 * Archiv der Fehler auftrat
	 */
	public class CErr {
		/**
		 * Nummer
		 */
		int code;
		/**
		 * Anzahl Einheiten, für die das Ereignis
		 * anliegt
		 */
		int delay;
		/**
		 * Relative Zeit
		 */
		int time;
		/**
		 * Absolute Zeit \todo Reset bei UEber-Lauf
		 * bedenken
		 */
		int time_absolute;
	};

	/**
	 * Tabellenmodel für die Darstellung der Fehlerliste
	 */
	public class CErrorListModel
			extends AbstractTableModel {
		/**
		 * Gibt Anzahl der Zeilen zurück
		 *
		 * @return Anzahl
		 */
		@Override
		public int getRowCount() {
			return Errors.size();
		}

		/**
		 * Gibt Anzahl der Spalten zurück
		 *
		 * @return Anzahl
		 */
		@Override
		public int getColumnCount() {
			return 4;
		}

		/**
		 * Spaltennamen
		 *
		 * @param col int
		 * @return String
		 */
		@Override
		public String getColumnName(int col) {
			switch (col) {
				case 0:
					return ".";
				case 1:
					return "Error";
				case 2:
					return "Time";
				case 3:
					return "Descr.";
			}
			return "";
		}

		/**
		 * Wert einer Zelle
		 *
		 * @param row int
		 * @param col int
		 * @return Object
		 */
		@Override
		public Object getValueAt(int row, int col) {
			// On every call, finds the description element as the first child of XMLErrorDesc
			// whose Code attribute equals err.code; a child without Code reads as -1.
			CErr err = (CErr) Errors.get(row);
			// beschreibung aus der xml rausfischen
			IXMLElement XMLEntry = null;
			if (XMLErrorDesc != null) {
				for (int i = 0; i < XMLErrorDesc.getChildrenCount(); i++) {
					IXMLElement XMLTmp = XMLErrorDesc.getChildAtIndex(i);
					if (XMLTmp.getAttribute("Code", -1) == err.code) {
						XMLEntry = XMLTmp;
						break;
					}
				}
			}
			switch (col) {
				case 0: // icon

					// Type is compared case-insensitively; another Type, or a code missing from
					// the XML, gives no icon.
					if (XMLEntry != null) {
						// ergebnis gutbefunden suchen
						if (XMLEntry.getAttribute("Type", "").equalsIgnoreCase("Good")) {
							return new ImageIcon(CMainFrame.class.getResource("OK.gif"));
						} else
							// ergebnis schlechtbefunden suchen
						if (XMLEntry.getAttribute("Type", "").equalsIgnoreCase("Critical")) {
							return new ImageIcon(CMainFrame.class.getResource("ERROR.gif"));
						} else
							// ergebnis warning
						if (XMLEntry.getAttribute("Type", "").equalsIgnoreCase("Warning")) {
							return new ImageIcon(CMainFrame.class.getResource("WARNING.png"));
						} else
							// ergebnis info
						if (XMLEntry.getAttribute("Type", "").equalsIgnoreCase("Info")) {
							return new ImageIcon(CMainFrame.class.getResource("NONE.gif"));
						}
					}
					return null;
				case 1: // error code

					return new Integer(err.code);
				case 2: // zeit

					// Splits time by 60 into two fields with the second padded to two digits, e.g.
					// 125 gives "2:05 " with a trailing space.
					String s = "" + (err.time % 60);
					if (s.length() == 1) {
						s = "0" + s;
					}
					s = (err.time / 60) + ":" + s + " ";
					return s;
				case 3: // description

					if (XMLEntry != null) {
						// erstmal suchen, ob sprache übereinstimmt
						IXMLElement XMLUseText = null;
						// Takes a child whose Lang matches the default locale's language; the loop
						// does not break, so the last matching child wins.
						for (int p = 0; p < XMLEntry.getChildrenCount(); p++) {
							IXMLElement XMLText = XMLEntry.getChildAtIndex(p);
							if (XMLText.getAttribute("Lang", "").equalsIgnoreCase(Locale.getDefault().getLanguage())) {
								XMLUseText = XMLText;
							}
						}
						// nicht gefunden, dann auf englisch zurückgreifen
						if (XMLUseText == null) {
							// Falls back to an English child under the same last-match rule; with
							// neither language present, or without a Short attribute, the cell
							// shows "???".
							for (int p = 0; p < XMLEntry.getChildrenCount(); p++) {
								IXMLElement XMLText = XMLEntry.getChildAtIndex(p);
								if (XMLText.getAttribute("Lang", "").equalsIgnoreCase("en")) {
									XMLUseText = XMLText;
								}
							}
						}
						if (XMLUseText == null) {
							return "???";
						}
						return XMLUseText.getAttribute("Short", "???");
					}
					return "-- no description --";
			}
			return "";
		}

		/**
		 * Klasse einer Spalte
		 *
		 * @param columnIndex int
		 * @return Class
		 */
		public Class getColumnClass(int columnIndex) {
			// JTable picks renderers by this class, so column 3 alone uses the renderer registered
			// for String in jbInit.
			switch (columnIndex) {
				case 0:
					return Icon.class;
				case 1:
					return Integer.class;
				case 2:
					return Integer.class;
				case 3:
					return String.class;
			}
			return Object.class;
		}

		/**
		 * Errorliste neu laden
		 */
		public void reload() {
			// zeit aktualisieren

			int time = 0;
			int time_absolute = 0;
			// Walks from index 0 upward, adding each entry's delay to a relative and an absolute
			// total; codes 0x0e, 1 and 2 set the relative total back to 0 after their own delay is
			// added. E.g. delays 5 (code 7) then 3 (code 1) give times 5 and 0, absolute times 5
			// and 8.
			for (int i = 0; i < Errors.size(); i++) {
				CErr err = (CErr) Errors.get(i);
				// anzahl delays mitzählen
				time += err.delay;
				time_absolute += err.delay;
				// \todo Was wenn das Archiv läuft?
				if (err.code == 0x0e) {
					// power on reset
					time = 0;
				}
				if (err.code == 1) {
					// konfigurations reset
					time = 0;
				}
				if (err.code == 2) {
					// kritischer reset
					time = 0;
				}
				err.time = time;
				err.time_absolute = time_absolute;
			}
			// Into graph
			PaintLabel.setData(Errors, XMLErrorDesc);
			fireTableDataChanged();
		}

		/**
		 * Alle Einträge löschen
		 */
		public void clear() {
			Errors.clear();
			fireTableDataChanged();
		}

		/**
		 * Neuen Eintrag hinzufügen
		 *
		 * @param error byte
		 */
		public void add(int error) {
			// werte ab 0xf0 geben die dauer des letzten eintrags an
			if (error >= 0xf0) {
				// A value from 0xf0 up makes no entry of its own: it stores a duration of value -
				// 0xf0 + 1 in the entry at index 0, e.g. 0xf3 gives 4.
				CErr err = (CErr) Errors.get(0);
				err.delay = error - 0xf0 + 1;
			} else {
				CErr err = new CErr();
				err.code = error;
				// Code 0 gets a fixed delay of 10; other new entries keep delay 0 until a duration
				// value follows them.
				if (error == 0x00) {
					// \todo Aktuelle error Zeit
					err.delay = 10;
				}
				// Inserting at the front is what lets a following duration value reach this entry.
				Errors.add(0, err);
			}
		}
	}

	public class CErrorListCellRenderer
			extends DefaultTableCellRenderer {
		JLabel renderLabel = new JLabel();

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// The cast holds because this renderer is registered only for String columns; one
			// label is reused for every cell, and text starting with "Reset" gets a light-gray
			// background while other cells keep the default renderer's colors.
			String str = (String) value;
			renderLabel.setText(str);
			renderLabel.setOpaque(true);
			if (str.startsWith("Reset")) {
				renderLabel.setBackground(Color.lightGray);
			} else {
				renderLabel.setBackground(c.getBackground());
			}
			renderLabel.setForeground(c.getForeground());
			return renderLabel;
		}
	}

	/**
	 * Konstruktor
	 *
	 * @param parent JFrame
	 * @throws HeadlessException
	 */
	public CErrorList(JFrame parent)
			throws HeadlessException {
		// Passing only the owner frame makes the dialog non-modal, so the main window stays usable
		// while entries load.
		super(parent);
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * GUI Erstellen
	 *
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		CloseButton.setIcon(new ImageIcon(CErrorList.class.getResource("OK.gif")));
		CloseButton.setText("Close");
		CloseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CloseButton_actionPerformed(e);
			}
		});
		GetButton.setIcon(new ImageIcon(CErrorList.class.getResource("loadFile.gif")));
		GetButton.setText("Get 100 Entries");
		GetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				GetButton_actionPerformed(e);
			}
		});
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setTitle("Event Log");
		SaveButton.setIcon(new ImageIcon(CErrorList.class.getResource("saveFile.gif")));
		SaveButton.setText("Save Log");
		SaveButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				SaveButton_actionPerformed(e);
			}
		});
		jButton1.setIcon(new ImageIcon(CErrorList.class.getResource("openFile.png")));
		jButton1.setText("Get All Entries");
		jButton1.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				jButton1_actionPerformed(e);
			}
		});
		WaitLabel.setBackground(UIManager.getColor("window"));
		WaitLabel.setOpaque(true);
		WaitLabel.setRequestFocusEnabled(true);
		WaitLabel.setHorizontalAlignment(SwingConstants.CENTER);
		WaitLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		WaitLabel.setIcon(new ImageIcon(CErrorList.class.getResource("waiticon.gif")));
		WaitLabel.setText("Read Data");
		WaitLabel.setVerticalTextPosition(SwingConstants.BOTTOM);

		PaintLabel.setBorder(BorderFactory.createLoweredBevelBorder());

		PaintLabel.setMinimumSize(new Dimension(34, 50));
		PaintLabel.setPreferredSize(new Dimension(34, 50));
		PaintLabel.setText("jLabel1");
		ButtonPanel.add(jButton1, null);
		ButtonPanel.add(GetButton, null);
		ButtonPanel.add(SaveButton, null);
		this.getContentPane().add(jScrollPane1, BorderLayout.CENTER);
		this.getContentPane().add(ButtonPanel, BorderLayout.SOUTH);
		ButtonPanel.add(CloseButton,
				null);
		this.getContentPane().add(PaintLabel, BorderLayout.NORTH);
		jScrollPane1.getViewport().add(ErrorTable,
				null);
		ErrorTable.setModel(model);
		ErrorTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		ErrorTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent listSelectionEvent) {
				// Selection is one contiguous interval, so first row plus count gives the end;
				// e.g. rows 2 to 4 give start 2 and stop 5, and the graph range runs from entry
				// 2's to entry 4's time_absolute. Fewer than two rows show the whole range.
				int start = ErrorTable.getSelectedRow();
				int stop = ErrorTable.getSelectedRow() + ErrorTable.getSelectedRowCount();
				if (start < 0 || ErrorTable.getSelectedRowCount() < 2) {
					PaintLabel.setTimeAll();
				} else {
					if (start >= 0) {
						int min = ((CErr) Errors.get(start)).time_absolute;
						int max = ((CErr) Errors.get(stop - 1)).time_absolute;
						PaintLabel.setTime(min, max);
					}
				}
			}
		});

		// Loaded relative to the working directory; if it is absent the table shows "-- no
		// description --" for every row.
		XMLErrorDesc = CXMLHelper.loadXML(new File("errors.xml"));
		// Column widths can only be set after setModel has created the four columns from the
		// model.
		ErrorTable.getColumnModel().getColumn(0).setPreferredWidth(20);
		ErrorTable.getColumnModel().getColumn(0).setMaxWidth(20);
		ErrorTable.getColumnModel().getColumn(1).setPreferredWidth(60);
		ErrorTable.getColumnModel().getColumn(2).setPreferredWidth(60);
		ErrorTable.getColumnModel().getColumn(3).setPreferredWidth(450);

		// Watch Errors

		CParameter p = CParameter.getParameterFromId(140);
		// Without parameter 140 nothing is registered and no entries ever arrive.
		if (p != null) {
			p.addChangeListener(this, myId);
		}


		ErrorTable.setDefaultRenderer(String.class, new CErrorListCellRenderer());

		// Stopped in dispose(), so it does not keep ticking after the dialog is closed.
		t = new javax.swing.Timer(100,
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						CErrorList.this.timer_action();
					}
				});
		t.start();

	}

	@Override
	public void dispose() {
		// Removes the listeners registered under myId and stops the timer before disposal so no
		// events reach a closed dialog.
		CParameter.cleanupListenersForId(myId);
		if (t != null) {
			t.stop();
		}
		super.dispose();
	}

	/**
	 * Schließen
	 *
	 * @param e ActionEvent
	 */
	void CloseButton_actionPerformed(ActionEvent e) {
		dispose();
	}

	/**
	 * Speichern aller Einträge
	 *
	 * @param e ActionEvent
	 */
	void SaveButton_actionPerformed(ActionEvent e) {
		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory(new File("log"));
		// serialnummer holen
		String sSerial = "";
		try {
			// Builds the serial number from parameters 510 to 514, each giving its high then its
			// low nibble as one hex digit, e.g. 0x3A gives "3a", ten digits in all. If a lookup
			// throws, the digits gathered so far are kept.
			sSerial += Integer.toHexString((CParameter.getParameterFromId(510).value & 0xf0) >> 4);
			sSerial += Integer.toHexString((CParameter.getParameterFromId(510).value & 0x0f));
			sSerial += Integer.toHexString((CParameter.getParameterFromId(511).value & 0xf0) >> 4);
			sSerial += Integer.toHexString((CParameter.getParameterFromId(511).value & 0x0f));
			sSerial += Integer.toHexString((CParameter.getParameterFromId(512).value & 0xf0) >> 4);
			sSerial += Integer.toHexString((CParameter.getParameterFromId(512).value & 0x0f));
			sSerial += Integer.toHexString((CParameter.getParameterFromId(513).value & 0xf0) >> 4);
			sSerial += Integer.toHexString((CParameter.getParameterFromId(513).value & 0x0f));
			sSerial += Integer.toHexString((CParameter.getParameterFromId(514).value & 0xf0) >> 4);
			sSerial += Integer.toHexString((CParameter.getParameterFromId(514).value & 0x0f));
		} catch (Exception exx) {
			exx.printStackTrace();
		}

		// The default name is "log-", the serial, and the local date with dots, commas, spaces and
		// colons replaced by hyphens; the filter lists only .pdf files and directories.
		chooser.setSelectedFile(new File("log-" + sSerial + "-" + new Date().toLocaleString().replaceAll("[\\.,\\,, ,:]", "-") + ".pdf"));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setFileFilter(new FileFilter() {
			public boolean accept(File f) {
				if (f.getName().toLowerCase().endsWith(".pdf") || f.isDirectory()) {
					return true;
				}
				return false;
			}

			public String getDescription() {
				return "PDF Files (*.pdf)";
			}
		});

		int returnVal = chooser.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// The PDF is written on the event thread, so the wait cursor stays until CPdfLog's
			// constructor returns.
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			new CPdfLog(Errors, chooser.getSelectedFile());
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Holt 100 Einträge
	 *
	 * @param e ActionEvent
	 */
	void GetButton_actionPerformed(ActionEvent e) {
		// table leeren
		model.clear();
		// anzeige umstellen
		CParameter p = CParameter.getParameterFromId(107);
		// Clearing first and zeroing timer_count mean only newly received entries fill the list
		// and the wait view lasts at least about one second.
		p.adjust(new CAdjustment(myId, 107, 63.0d));
		timer_count = 0;
		GetButton.setEnabled(false);
		jButton1.setEnabled(false);
		SaveButton.setEnabled(false);
		// Swaps the table for the wait label; timer_action swaps them back once values stop
		// arriving.
		jScrollPane1.getViewport().remove(ErrorTable);
		jScrollPane1.getViewport().add(WaitLabel, null);
	}

	boolean has_new = false;

	/**
	 * Neuer Wert
	 *
	 * @param adjustment CAdjustment
	 */
	public void newValue(CAdjustment adjustment) {
		// Each received value is added and all times are recomputed at once, then the table
		// scrolls to its last row.
		model.add(adjustment.getValue());
		model.reload();
		int pos = model.getRowCount() - 1;
		ErrorTable.revalidate();
		ErrorTable.scrollRectToVisible(ErrorTable.getCellRect(pos, 0, true));
		ErrorTable.repaint();
		has_new = true;
		// Zeroing the counter keeps the wait view up for as long as values keep arriving within a
		// second of each other.
		timer_count = 0;
	}

	/**
	 * Hole komplette liste von Daten
	 *
	 * @param e ActionEvent
	 */
	void jButton1_actionPerformed(ActionEvent e) {
		// table leeren
		model.clear();
		// anzeige umstellen
		CParameter p = CParameter.getParameterFromId(107);
		// Same sequence as GetButton_actionPerformed, but writes 64 instead of 63 to parameter
		// 107.
		p.adjust(new CAdjustment(myId, 107, 64.0d));
		timer_count = 0;
		GetButton.setEnabled(false);
		jButton1.setEnabled(false);
		SaveButton.setEnabled(false);
		jScrollPane1.getViewport().remove(ErrorTable);
		jScrollPane1.getViewport().add(WaitLabel, null);
	}

	/**
	 * Timer für komplette Datenempfang
	 */
	void timer_action() {
		// Runs every 100 ms; once past 10, the swap and re-enable repeat on every tick until a new
		// request or value zeroes the counter.
		timer_count++;
		if (timer_count > 10) {
			GetButton.setEnabled(true);
			jButton1.setEnabled(true);
			SaveButton.setEnabled(true);
			jScrollPane1.getViewport().remove(WaitLabel);
			jScrollPane1.getViewport().add(ErrorTable, null);
			// Select newest entry
			int pos = ErrorTable.getRowCount() - 1;
			// Needs at least two rows; the last row is selected only when values arrived since the
			// previous selection, and with one row has_new stays set.
			if (pos > 0) {
				if (has_new) {
					ErrorTable.setRowSelectionInterval(pos, pos);
					ErrorTable.scrollRectToVisible(ErrorTable.getCellRect(pos, 0, true));
					ErrorTable.repaint();
					this.repaint();
				}
				has_new = false;
			}
		}
	}
}
