/*
 * Renders preset table cells. Column 1 uses the default label with its text centered. Every other
 * column is drawn by one shared JEditorPane that shows the cell text in the default renderer's
 * colors and carries an HTML tooltip, with the first line in bold and the remaining lines below
 * it.
 */
package galrefen;

import java.awt.Component;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class CModelSelectorCellRenderer extends DefaultTableCellRenderer
{
  /**
   * Static, so all instances and cells share this one pane, and it is reconfigured on every call.
   */
  static JEditorPane                  p = new JEditorPane();

public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
{
  Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

  if(column == 1)
  {
    JLabel l = (JLabel)c;
    l.setHorizontalAlignment(SwingConstants.CENTER);
    return c;
  }

  p.setForeground(c.getForeground());
  p.setBackground(c.getBackground());
  
  p.setText((String)value);
  
  String se,s  = (String)(value);
  
  try {

  // Values longer than 85 characters get a box 300 pixels wide, so the tooltip text wraps.
  if (s.length() > 85)
	se="<html><div style=\"width: 300px;background-image: url(file:///"+CMainClass.home_path+"/images/help_bg.png);background-repeat:no-repeat;padding-left: 0px\"><font color=\"#000099\"><b>&nbsp;&nbsp;";
  else	 
	se="<html><div style=\"background-image: url(file:///"+CMainClass.home_path+"/images/help_bg.png);background-repeat:no-repeat;padding-left: 0px\"><font color=\"#000099\"><b>&nbsp;&nbsp;";
  // A value without a newline makes substring throw. The exception is swallowed and the tooltip is
  // cleared.
  se=se+(s.substring(0,s.indexOf("\n")));
  se=se+"</b></font><br><br>";
  // Everything after the first newline follows the heading, with any further newlines turned into
  // line breaks.
  se=se+(s.substring(s.indexOf("\n")+1).replaceAll("\n", "<br>"));
  se=se+"</div></html>";
  
  // Turns backslashes into slashes so that home_path in the file URL uses forward slashes; any
  // backslashes in the text change too.
  se=se.replace('\\', '/');
  p.setToolTipText(se);
  }
  catch (Exception e) { p.setToolTipText(null); }
  
  return p;
  }

}
