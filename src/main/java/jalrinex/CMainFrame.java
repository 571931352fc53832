/*
 * A demo window whose menu bar jbInit builds; each menu item reaches its handler through an
 * adapter object holding this frame. Exit ends the process and About shows a message box.
 */
package jalrinex;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Window of the USB demo: a menu with File > Exit and Help > About.
 */
public class CMainFrame extends JFrame
  {
    JPanel contentPane;
    JMenuBar jMenuBar1 = new JMenuBar();
    JMenu jMenuFile = new JMenu();
    JMenuItem jMenuFileExit = new JMenuItem();
    JMenu jMenuHelp = new JMenu();
    JMenuItem jMenuHelpAbout = new JMenuItem();
    BorderLayout borderLayout1 = new BorderLayout();

    /**Construct the frame*/
    public CMainFrame()
      {
        try
          {
            // An exception while building is only printed, so the frame may appear without its
            // menus.
            jbInit();
          }
        catch(Exception e)
          {
            e.printStackTrace();
          }
      }

    /**Component initialization*/
    private void jbInit() throws Exception
      {
        contentPane = (JPanel) this.getContentPane();
        contentPane.setLayout(borderLayout1);
        // A fixed size of 400 by 300 instead of pack, since the content pane stays empty.
        this.setSize(new Dimension(400, 300));
        this.setTitle("USB Demo");
        jMenuFile.setText("File");
        jMenuFileExit.setText("Exit");
        // The adapter calls back the public handler below, which is why the handlers are not
        // private.
        jMenuFileExit.addActionListener(new CMainFrame_jMenuFileExit_ActionAdapter(this));
        jMenuHelp.setText("Help");
        jMenuHelpAbout.setText("About");
        jMenuHelpAbout.addActionListener(new CMainFrame_jMenuHelpAbout_ActionAdapter(this));
        jMenuFile.add(jMenuFileExit);
        jMenuHelp.add(jMenuHelpAbout);
        jMenuBar1.add(jMenuFile);
        jMenuBar1.add(jMenuHelp);
        this.setJMenuBar(jMenuBar1);
      }

    /**File | Exit action performed*/
    public void jMenuFileExit_actionPerformed(ActionEvent e)
      {
        // Ends the whole JVM with status 0 without closing any other window first.
        System.exit(0);
      }

    /**Help | About action performed*/
    public void jMenuHelpAbout_actionPerformed(ActionEvent e)
      {
        JOptionPane.showMessageDialog(this, "Demo for the Si Labs USB driver from Java", "About",
                                      JOptionPane.INFORMATION_MESSAGE);
      }
  }
