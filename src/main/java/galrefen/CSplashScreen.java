/*
 * Builds an undecorated startup window showing a caption, a logo image and three status lines: the
 * configuration path, the version string and a loading message. The window is fully assembled in
 * the constructor. Callers then update the first and last status lines through the two setters
 * while loading proceeds.
 */
package galrefen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class CSplashScreen extends JFrame {
  Border border1;
  Border border2;
  JPanel jPanel3 = new JPanel();
  GridLayout gridLayout1 = new GridLayout();
  JPanel jPanel1 = new JPanel();
  JLabel LoadLabel = new JLabel();
  JLabel jLabel2 = new JLabel();
  JLabel KonfigLabel = new JLabel();
  JPanel jPanel2 = new JPanel();
  JLabel jLabel3 = new JLabel();
  BorderLayout borderLayout1 = new BorderLayout();
  BorderLayout borderLayout2 = new BorderLayout();
  BorderLayout borderLayout3 = new BorderLayout();
  Border border3;
  JLabel LabelVersion = new JLabel();

  /**
   * Any exception from building the components is only printed, so the frame is still returned,
   * possibly with part of its layout missing.
   */
  public CSplashScreen() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * Nests the panels as follows: the content pane holds the bordered panel, which holds a panel
   * with the caption on top, the logo in the middle and a one-column, three-row grid at the
   * bottom.
   */
  private void jbInit() throws Exception {
    border1 = BorderFactory.createEmptyBorder(5,5,5,5);
    border2 = BorderFactory.createEmptyBorder(5,5,5,5);
    border3 = BorderFactory.createLineBorder(Color.darkGray,2);
    // The small window icon is looked up relative to the CMainFrame class, while the logo below is
    // looked up relative to this class.
    this.setIconImage(Toolkit.getDefaultToolkit().createImage(CMainFrame.class.getResource("logo53_20x20.png")));
    this.setTitle(l.s("VStabi Startup"));
    this.getContentPane().setLayout( borderLayout2 );
    gridLayout1.setColumns(1);
    gridLayout1.setRows(3);
    jPanel1.setLayout( borderLayout1 );
    LoadLabel.setText(l.s("Load Configuration"));
    jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel2.setHorizontalTextPosition(SwingConstants.CENTER);
    jLabel2.setText(l.s("loading VStabi PC Software"));
    KonfigLabel.setBackground(Color.white);
    KonfigLabel.setForeground(Color.blue);
    KonfigLabel.setOpaque(true);
    KonfigLabel.setText(l.s("Configuration")+": "+CMainClass.config_path);
    jPanel2.setLayout( gridLayout1 );
    jLabel3.setBackground(Color.white);
    jLabel3.setBorder(border1);
    jLabel3.setOpaque(true);
    jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel3.setHorizontalTextPosition(SwingConstants.CENTER);
    jLabel3.setIcon(new ImageIcon(CSplashScreen.class.getResource("logo53.png")));
    jPanel3.setLayout( borderLayout3 );
    jPanel3.setBorder(border3);
    LabelVersion.setBackground(Color.white);
    LabelVersion.setForeground(Color.blue);
    LabelVersion.setOpaque(true);
    LabelVersion.setText("Version: "+CVersion.sVersion);
    this.getContentPane().add(jPanel3,  BorderLayout.CENTER);
    jPanel3.add(jPanel1,  BorderLayout.CENTER);
    jPanel1.add(jLabel2,  BorderLayout.NORTH);
    jPanel1.add(jLabel3,  BorderLayout.CENTER);
    jPanel1.add(jPanel2,  BorderLayout.SOUTH);
    // Grid cells fill in add order, so the configuration line comes first, the version second and
    // the loading message last.
    jPanel2.add(KonfigLabel, null);
    jPanel2.add(LabelVersion, null);
    jPanel2.add(LoadLabel, null);
    // Swing only allows removing the title bar while the frame is not yet displayable, so this
    // must run before the frame is packed or shown.
    this.setUndecorated(true);
  }
  public void setLoadLabel(String txt)
  {
    // Replaces the bottom status line, which starts out as the translated load-configuration text.
    LoadLabel.setText(txt);
  }
  public void setKonfigLabel(String txt)
  {
    KonfigLabel.setText(txt);
  }
}
