/*
 * Lists the .VBR preset files in one subfolder of the presets directory under CMainClass.home_path
 * and shows them as a three-column Swing table. The constructor fills the list of file names once,
 * and the table methods derive every cell from a row's file name. For each row, the icon comes
 * from a .png and the description from a .txt of the same base name, while getFileAt returns the
 * full path of the preset itself.
 */
package galrefen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class CModelSelectorModel extends AbstractTableModel {
	Vector<String> Vfiles= new Vector<String>();
	String folder;
	public CModelSelectorModel(String _folder) {
		folder=_folder;
		File f=new File(CMainClass.home_path+File.separator+"presets"+File.separator+folder);
		String list[] = f.list();
		// list() gives null when the folder is missing or unreadable; the model then has zero
		// rows.
		if(list==null)return;
		// Sorting first makes the rows appear in alphabetical order.
		Arrays.sort(list);
		for(int i=0;i<list.length; i++)
        {
			// The case-insensitive match accepts "Heli.vbr" as well as "HELI.VBR".
			if(list[i].toUpperCase().endsWith(".VBR"))
			{
				Vfiles.add(list[i]);
			}
		}
	}
	public int getRowCount() {
		return Vfiles.size();
	}
	public int getColumnCount() {
		return 3;
	}
	public String getColumnName(int columnIndex) {
		switch(columnIndex)
		  {
		  case 0:return(".");
		  case 1:return(l.s("Name"));
		  case 2:return(l.s("Description"));
		  default:return("");
		  }
	}
	public Class getColumnClass(int columnIndex) {
		switch(columnIndex)
		  {
		  case 0:return(javax.swing.Icon.class);
		  case 1:return(String.class);
		  case 2:return(String.class);
		  default:return(Object.class);
		  }
	}
	public Object getValueAt(int rowIndex, int columnIndex) {
		String fname= Vfiles.get(rowIndex);
		try {
			switch(columnIndex)
			  {
			  // The last four characters (".VBR") are replaced, so "Heli.vbr" loads "Heli.png"
			  // from the same folder.
			  case 0:return(new javax.swing.ImageIcon(CMainClass.home_path+File.separator+"presets"+File.separator+folder+File.separator+fname.substring(0,fname.length()-4)+".png"));
			  case 1:return(fname.substring(0,fname.length()-4));
			  case 2:{
				  	  String str="";
				  	  File f=new File(CMainClass.home_path+File.separator+"presets"+File.separator+folder+File.separator+fname.substring(0,fname.length()-4)+".txt");
					  BufferedReader fr= new BufferedReader( new FileReader(f));
					  // Each line read is followed by a newline. A missing .txt throws, and the
					  // catch below turns that into an empty description.
					  while (fr.ready())
					  {
						  str+=fr.readLine();
						  str+="\n";
					  }
					  fr.close();
				  	  return(str);
			  }
			  default:return("");
			  }			
		}catch(Exception e){return("");}
	}
	public String getFileAt(int row)
	{
		return(CMainClass.home_path+File.separator+"presets"+File.separator+folder+File.separator+ Vfiles.get(row));
	}
}
