/*
 * Forwards each action event it receives to jMenuFileExit_actionPerformed on the CMainFrame passed
 * to its constructor.
 */
package jalrinex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CMainFrame_jMenuFileExit_ActionAdapter implements ActionListener
  {
    CMainFrame adaptee;

    CMainFrame_jMenuFileExit_ActionAdapter(CMainFrame adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jMenuFileExit_actionPerformed(e);
    }
  }
