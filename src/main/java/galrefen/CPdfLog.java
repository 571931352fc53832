/*
 * Writes a PDF report for a list of logged events to a given file, all within the constructor. It
 * first loads event descriptions from errors.xml, then sets a page-number footer and a date
 * header, and writes a summary table built from CParameter values. It then writes a four-column
 * event table with one row per CErrorList.CErr in the input Vector. Each event code is looked up
 * in the XML to choose a status icon and a text in the default locale's language, falling back to
 * English.
 */
package galrefen;

import com.lowagie.text.Chapter;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public class CPdfLog 
{
	/**
	 * Shared static fonts, created once and reused by every report; the 6-point Courier font mF is
	 * not used by the constructor.
	 */
	static Font nF = FontFactory.getFont(FontFactory.HELVETICA, 10,Font.NORMAL, new Color(0,0,0));
	static Font bF = FontFactory.getFont(FontFactory.HELVETICA, 10,Font.BOLD, new Color(0,0,0));
	static Font iF = FontFactory.getFont(FontFactory.HELVETICA, 10,Font.ITALIC, new Color(0,0,0));
	
	static Font chapterFont = FontFactory.getFont(FontFactory.HELVETICA, 14,Font.BOLD, new Color(0,0,0));
	static Font sectionFont = FontFactory.getFont(FontFactory.HELVETICA, 12,Font.BOLD, new Color(0,0,0));
	
	static Font sF = FontFactory.getFont(FontFactory.HELVETICA, 7,Font.NORMAL, new Color(0,0,0));
	static Font mF = FontFactory.getFont(FontFactory.COURIER, 6,Font.NORMAL, new Color(0,0,0));
	
	int passed = 0;
	int failed = 0;
	public static String OutputFile;
	
	/**
	 * VData must hold only CErrorList.CErr objects, or the cast in the loop throws and the report
	 * is abandoned.
	 */
	public CPdfLog(Vector VData,File f)
	{
		try
		{			
			// The path is relative to the working directory; if the loaded result is null, every
			// event falls through to the unknown-code row.
			IXMLElement XMLErrorDesc = CXMLHelper.loadXML(new File("errors.xml"));
	
		    Document document = new Document();
	
	    	PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(f));
	    	
		    // The true flag appends the running page number after "Page: ".
		    HeaderFooter footer = new HeaderFooter(
		    		new Phrase("Page: "), true
			);
			
			footer.setBorder(Rectangle.TOP);
			footer.setBorderWidth(.5f);

			document.setFooter(footer);			

			// Neuen Header mit Datum erzeugen
			// -------------------------------
			Date akt_date = new Date();
			Phrase p1 = new Phrase(akt_date+"", sF);
			// The false flag keeps the page number out of the header, so it shows only the date.
			HeaderFooter header = new HeaderFooter(p1, false);
			header.setBorder(Rectangle.BOTTOM);
			header.setBorderWidth(.5f);
			document.setHeader(header);

			document.addProducer();  

			document.addCreationDate(); 

			// Header, footer and metadata are set before open so they apply from the first page
			// onward.
			document.open();


		    Paragraph cTitle = new Paragraph("General Description",chapterFont);
		    Chapter chapter = new Chapter(cTitle, 1);
			document.add(chapter);
			document.add(new Paragraph("This Document contains the log data of a read out logfile. It shows what happened with the specified vbar unit during the latest time",nF));

			
			// Zusammenfassungstabelle
			// ---------------------------------------------
			PdfPTable aTable = new PdfPTable(2);
		    // The widths are relative, giving a 30:100 split of the table's 90 percent width.
		    int headerwidths1[] = { 30, 100 };	            
		    aTable.setWidths(headerwidths1);
	
				
		    aTable.getDefaultCell().setGrayFill((float).90);
			aTable.getDefaultCell().setBorderColor(Color.white);
			aTable.getDefaultCell().setBorderWidth(1);
			aTable.getDefaultCell().setPaddingBottom(3);
			aTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_TOP); 

			aTable.setWidthPercentage(90);
			aTable.setHorizontalAlignment(Element.ALIGN_MIDDLE);
			aTable.setSpacingBefore(10);
			aTable.setSpacingAfter(20);
					
				
			aTable.addCell(new Phrase("Version of PC Software",nF));
			aTable.addCell(new Phrase(CVersion.sVersion,bF));
				
			aTable.addCell(new Phrase("Date", nF));
			aTable.addCell(new Phrase(new Date()+"", bF));
	
			aTable.addCell(new Phrase("Serial", nF));		
		 	// The serial is five parameters, 510 to 514, each as two hex digits; for example 10
		 	// gives "a", then "00a", then "0a", and for values above 255 only the last two digits
		 	// are kept.
		 	String s = "";
            for(int t = 0; t < 5; t++)
            {
                String sl = Integer.toHexString(CParameter.getParameterFromId(510+t).value);
                sl = "00"+sl;
                sl = sl.substring(sl.length() - 2,sl.length());
                s = s+sl;
            }
            aTable.addCell(new Phrase(s+"", bF));
    
			aTable.addCell(new Phrase("Prod Date", nF));
            
            s = "";
			// No zero padding is applied, so 5, 3, 21, 9 and 7 give "5.3.2021 9:7".
			s = s + CParameter.getParameterFromId(515).value;
			s = s + "." + CParameter.getParameterFromId(516).value;
			s = s + "." + (2000+CParameter.getParameterFromId(517).value);
			s = s + " " + CParameter.getParameterFromId(518).value;
			s = s + ":" + CParameter.getParameterFromId(519).value;
            
            aTable.addCell(new Phrase(s, bF));
	
			aTable.addCell(new Phrase("Firmware", nF));
				
			// The value is split into high and low nibbles, so 35 (0x23) is shown as "2.3".
			aTable.addCell(new Phrase((CParameter.getParameterFromId(109).value/16)+"."+(CParameter.getParameterFromId(109).value%16), bF));

			aTable.addCell(new Phrase("Patchlevel", nF));
			
			aTable.addCell(new Phrase(CParameter.getParameterFromId(499).value+"", bF));
			
			document.add(aTable);	


			// Die Liste der Ereignisse
			// ---------------------------------------------
			Paragraph cTitle1 = new Paragraph("Chronological List of Events",chapterFont);
		    Chapter chapter1 = new Chapter(cTitle1, 2);
		    document.add(chapter1);
		    
			// The columns are status icon, time, short name and description, so each branch below
			// must add exactly four cells to keep rows aligned.
			aTable = new PdfPTable(4);
		    int headerwidths[] = { 13, 25, 100, 300};	            
		    aTable.setWidths(headerwidths);
	
				
		    aTable.getDefaultCell().setGrayFill((float).95);
			aTable.getDefaultCell().setBorderColor(Color.white);
			aTable.getDefaultCell().setBorderWidth(1);
			aTable.getDefaultCell().setPaddingBottom(3);
			aTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_TOP); 

			aTable.setWidthPercentage(90);
			aTable.setHorizontalAlignment(Element.ALIGN_MIDDLE);
			aTable.setSpacingBefore(10);
			aTable.setSpacingAfter(20);
							
				for(int i = 0; i < VData.size(); i++)
				{
					CErrorList.CErr err = (CErrorList.CErr)VData.get(i);
	
					int e = err.code;
					IXMLElement XMLEntry = null;
	
					if(XMLErrorDesc != null)
						for( int j = 0; j < XMLErrorDesc.getChildrenCount(); j++ )
						{
							IXMLElement XMLTmp = XMLErrorDesc.getChildAtIndex(j);
							// A child without a Code attribute reads as -1, and the first child
							// whose code matches is used.
							if(XMLTmp.getAttribute("Code",-1) == e)
							{
								XMLEntry = XMLTmp;
								break;
							}
						}
					
					if(XMLEntry != null)
					{
						// Statussymbol
						if(XMLEntry.getAttribute("Type","").equalsIgnoreCase("Good"))
							aTable.addCell(Image.getInstance("images/OK.gif"));
						else if(XMLEntry.getAttribute("Type","").equalsIgnoreCase("Critical"))
							aTable.addCell(Image.getInstance("images/ERROR.gif"));						
						else if(XMLEntry.getAttribute("Type","").equalsIgnoreCase("Warning"))
							aTable.addCell(Image.getInstance("images/WARNING.png"));						
						else if(XMLEntry.getAttribute("Type","").equalsIgnoreCase("Info"))
							aTable.addCell(Image.getInstance("images/NONE.gif"));
						else
							aTable.addCell("");
						
	
						// Finde den vollen Text
						IXMLElement XMLUseText = null;
						// There is no break, so if several children match the language, the last
						// one wins.
						for( int p = 0; p < XMLEntry.getChildrenCount(); p++ )
						{
							IXMLElement XMLText = XMLEntry.getChildAtIndex(p);
							if(XMLText.getAttribute("Lang","").equalsIgnoreCase(Locale.getDefault().getLanguage()))
								XMLUseText = XMLText;
						}
						if(XMLUseText == null)
						{
							for( int p = 0; p < XMLEntry.getChildrenCount(); p++ )
							{
								IXMLElement XMLText = XMLEntry.getChildAtIndex(p);
								if(XMLText.getAttribute("Lang","").equalsIgnoreCase("en"))
									XMLUseText = XMLText;
							}							
						}
						// Nor in English: the row is written unnamed and without description.
						if(XMLUseText == null)
							XMLUseText = new XMLElement("TEXT");
	
						// Zeitangabe
						String s2 = ""+(err.time%60);
						if(s2.length()==1) s2 = "0"+s2;
						s2 = ""+(err.time/60)+":"+s2+" ";
						aTable.addCell(new Phrase(s2, nF));									
								
						// Ereignistext
						String sError = XMLUseText.getAttribute("Short","-- unnamed --");
						aTable.addCell(new Phrase(sError, nF));									
	
						// Beschreibung
						String sText = XMLUseText.getContent();
						// The cell defaults to "---" when the text element has no content; line
						// breaks in the content are flattened to spaces.
						PdfPCell cell = new PdfPCell(new Phrase("---", sF));
						if(sText != null)
							cell = new PdfPCell(new Phrase(XMLUseText.getContent().replace('\n',' '), sF));
						cell.setGrayFill((float)0.95);
						cell.setBorderColor(Color.white);
						cell.setBorderWidth(1);
						cell.setPaddingBottom(3);
						aTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_TOP); 
						// Rows for code 14 get a darker fill (0.8 instead of 0.95) so they stand
						// out.
						if(err.code == 14)
							cell.setGrayFill((float)0.8);
						aTable.addCell(cell);
						
					}
					else
					{
						// For a code with no XML entry, the row shows the raw code in the icon
						// column, followed by placeholder time and name and an empty description.
						aTable.addCell(new Phrase(e+"", nF));		
						aTable.addCell(new Phrase("-:--", nF));	
						aTable.addCell(new Phrase("?", nF));		
						aTable.addCell(new Phrase("", sF));
					}
				}

			// The event table is added only after every row is built, so an exception inside the
			// loop leaves it out of the document.
			document.add(aTable);	

				
		    document.close();
		    writer.close();
		}
		catch(Exception ex) 
		{
				ex.printStackTrace();
		}
	}
}
