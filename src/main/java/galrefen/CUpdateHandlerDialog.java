/*
 * Builds the small borderless window shown during a firmware upload, with a progress bar on top,
 * instruction text in the middle and a status line below. Its components are package visible so
 * CUpdateHandler can set the progress value, status text and message directly.
 */
package galrefen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

public class CUpdateHandlerDialog extends JDialog
{
 	JProgressBar ProgressBarGo = new JProgressBar();
 	JLabel LabelStatus = new JLabel();
 	JEditorPane jEditorPane1 = new JEditorPane();
 	Border border1;
 	Frame parent;

	public CUpdateHandlerDialog(Frame parent) {
    	super(parent);
    	// parent is stored before jbInit because jbInit places the dialog 80 pixels right of and
    	// 40 below it. A null parent makes setLocation throw there, and the catch only prints the
    	// exception, leaving the dialog without its size.
    	this.parent = parent;
    	try {
      		jbInit();
    	}
    	catch(Exception e) {
      		e.printStackTrace();
    	}
  	}

	  Border border3;
	  JPanel PanelMain = new JPanel();
 	BorderLayout borderLayout1 = new BorderLayout();

	  private void jbInit() throws Exception {
	    border1 = BorderFactory.createLineBorder(new Color(102, 102, 102), 2);
	    LabelStatus.setText(l.s("Status"));
	    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	    setTitle(l.s("Software Upload"));
	    jEditorPane1.setText(l.s("Please wait 20 Seconds. If the Upload does not start automatically, switch the VStabi Controller off and 10 seconds later on again. The Bootloader shall start then"));
	    ProgressBarGo.setBorder(border1);
	    PanelMain.setLayout(borderLayout1);
	    getContentPane().add(PanelMain,  BorderLayout.CENTER);
	    PanelMain.add(jEditorPane1, BorderLayout.CENTER);
	    PanelMain.add(LabelStatus, BorderLayout.SOUTH);
	    PanelMain.add(ProgressBarGo,  BorderLayout.NORTH);
	    setUndecorated(true);
		  
	    border3 = BorderFactory.createLineBorder(Color.darkGray,2);
	    PanelMain.setBorder(border3);
	    setLocation(parent.getX()+80,parent.getY()+40);
	    setSize(new Dimension(400, 90));
	  }
}
