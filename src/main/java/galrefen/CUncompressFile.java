/*
 * Turns a downloaded update into files. It decodes update.uu as MIME Base64 into update.zip, then
 * unpacks each zip entry into the current working directory, reporting progress and errors through
 * the COnlineUpdate log.
 */
package galrefen;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;


/**
 * Dekodiert update.uu nach update.zip und entpackt die enthaltenen Dateien.
 * Wird für das Online Update benutzt.
 */

public class CUncompressFile 
{
	  public CUncompressFile(COnlineUpdate dialog) 
	  {
	    try {

			  dialog.addLog("UUdecoding ...");
	    	
	      // Uudecode the file

						java.util.Base64.Decoder decoder = java.util.Base64.getMimeDecoder();
						// Read file to decode
						
						try {
								// The whole encoded file is read and decoded in memory; any
								// failure here is logged and returns before extraction starts.
								FileInputStream is = new FileInputStream("update.uu");
								BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream("update.zip"));
								os.write(decoder.decode(is.readAllBytes()));
								is.close();
								os.close();
						} catch (Exception ex) {
								dialog.addLog("Error on decompressing : "+ex.getMessage());
								return;
						}

						  int BUFFER = 1024;
						  // The trailing separator makes the prefix check match whole directory
						  // names, so a sibling such as /app2 does not pass for /app.
						  String baseDir = new File(".").getCanonicalPath() + File.separator;
						
							ZipInputStream in = new ZipInputStream(new FileInputStream("update.zip"));
		      ZipEntry entry;
		      while((entry = in.getNextEntry()) != null) 
		      {
		        // Entry names are resolved against the working directory, so a name like ../x has
		        // a canonical path outside baseDir and is skipped.
		        File f = new File(entry.getName());
		        // Eintraege ausserhalb des Arbeitsverzeichnisses ueberspringen
		        if (!f.getCanonicalPath().startsWith(baseDir))
		        {
		        	continue;
		        }
		        if (entry.isDirectory())
		        {
		        	f.mkdirs();
		        	continue;
		        }
		        // Parent directories are created even when the archive has no directory entry for
		        // them.
		        File parent = f.getParentFile();
		        if (parent != null) 
		        { 
		        	parent.mkdirs(); 
		        }
		        dialog.addLog("File: "+f.getName());
		        OutputStream out = new FileOutputStream(f);
		        byte[] buf = new byte[BUFFER];
		
		        int len;
		        // read returns -1 at the end of the current entry, which ends the copy before
		        // getNextEntry moves on.
		        while ((len = in.read(buf)) > 0) 
		        {
		          out.write(buf, 0, len);
		        }
		        out.close();
		      }
		      in.close();
	    } catch (IOException e) 
	    {
	      dialog.addLog("Error on decompressing : "+e.getMessage());
	    }
	  }
	}
