/*
 * Shows a modal dialog over the given frame with up to two tabs: a table of the force field and a
 * scrollable reference pane. The constructor stores both inputs and calls initialize, which adds
 * the tabbed pane and fills it through refresh. A null force field or null reference just leaves
 * out its tab.
 */
package dorreto;

import ff.ForceField;
import ff.ForceFieldTableModel;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

public class ForceFieldDialog extends JDialog{

	private JTabbedPane tabbed=null;
	
	private ForceField resultFF;
	private String reference;

	public ForceFieldDialog(ForceField ff, String reference,JFrame frame){
		super(frame,true);
		 resultFF= ff;
		 this.reference = reference;
		 initialize();
	}

	private void initialize(){
		((JPanel)getContentPane()).setLayout(new BorderLayout());
		tabbed = new JTabbedPane();
		add(tabbed,"Center");
		setTitle("Force Field");
		refresh();
	}

	
	private  void refresh(){
		// Clearing first makes a repeated call rebuild the tabs instead of appending duplicates.
		tabbed.removeAll();
		if (resultFF != null) {
			ForceFieldTableModel resultTable = new ForceFieldTableModel(resultFF, true);
			JTable ffTable = new JTable(resultTable);
			int count = ffTable.getColumnModel().getColumnCount();
			// Widths go to the last four columns only; with six columns, columns 2 to 5 get 100,
			// 150, 400 and 30.
			if (count >= 4) {
				ffTable.getColumnModel().getColumn(count - 1).setPreferredWidth(30);
				ffTable.getColumnModel().getColumn(count - 2).setPreferredWidth(400);
				ffTable.getColumnModel().getColumn(count - 3).setPreferredWidth(150);
				ffTable.getColumnModel().getColumn(count - 4).setPreferredWidth(100);
				ffTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			}
			tabbed.add("Result", new JScrollPane(ffTable));
		}
		if (reference != null) {
			ReferencePane pane = new ReferencePane(reference); 
			tabbed.add("Reference", new JScrollPane(pane));
		}
	}
}
