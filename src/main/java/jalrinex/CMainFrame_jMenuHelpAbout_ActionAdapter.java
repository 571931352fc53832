/*
 * Forwards each action event it receives to jMenuHelpAbout_actionPerformed on the CMainFrame
 * passed to its constructor.
 */
package jalrinex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CMainFrame_jMenuHelpAbout_ActionAdapter implements ActionListener
  {
    CMainFrame adaptee;

    CMainFrame_jMenuHelpAbout_ActionAdapter(CMainFrame adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jMenuHelpAbout_actionPerformed(e);
    }
  }
