/*
 * Adapts a force field's items to a Swing table with columns for term name, atom types,
 * parameters, and version-plus-tag, one row per item. When the model is not read-only, one extra
 * blank row at the bottom lets a user add an item by typing a term name into its first cell. Edits
 * in the first three columns rebuild the item's text joined with ":" and re-parse it, while edits
 * in the last column change only the tag. fix and relax change the index of every parameter of the
 * selected rows, and getForceField builds a new force field of the stored type from the current
 * rows.
 */
package ff;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import tool.ShowMessage;
import tool.StringTool;

public class ForceFieldTableModel extends AbstractTableModel{

	@Override
	public int getColumnCount() {
		// In head-only mode only the term and atom-type columns are reported, so the view hides
		// parameters and tag.
		if (headOnly) return 2;
		return columnNames.length;
	}

	@Override
	public int getRowCount() {
		int result = items.size();
		// The extra row is the entry row that setValueAt turns into a new item, and it exists only
		// while the model is editable.
		if (!isReadOnly()) result++;
		return result;
	}
	
	/**
	 * Marks every parameter of each selected item with FIXED_INDEX. Selected indices at or past
	 * items.size(), such as the entry row, are skipped. One update event covers the span from the
	 * smallest to the largest selected index.
	 */
	public void fix(int[] rows){
		if (rows.length > 0){
			int minrow = rows[0];
			int maxrow = rows[0];
			for (int i=0;i<rows.length;i++)	if (rows[i] < items.size()){
				ForceFieldItem item = items.get(rows[i]);
				for (int j=0;j<item.ks.length;j++)
					item.ks[j].index = Parameter.FIXED_INDEX;
				if (minrow > rows[i]) minrow = rows[i];
				if (maxrow < rows[i]) maxrow = rows[i];
			}
			fireTableRowsUpdated(minrow, maxrow);
		}
	}
	
	/**
	 * Same walk as fix, but it sets each parameter's index to EMPTY_INDEX, so the parameters are
	 * no longer held fixed.
	 */
	public void relax(int[] rows){
		if (rows.length > 0){
			int minrow = rows[0];
			int maxrow = rows[0];
			for (int i=0;i<rows.length;i++)	if (rows[i] < items.size()){
				ForceFieldItem item = items.get(rows[i]);
				for (int j=0;j<item.ks.length;j++)
					item.ks[j].index = Parameter.EMPTY_INDEX;
				if (minrow > rows[i]) minrow = rows[i];
				if (maxrow < rows[i]) maxrow = rows[i];
			}
			fireTableRowsUpdated(minrow, maxrow);
		}		
	}

	public void deleteRows(int[] rows){
		if (rows.length > 0){
			int minrow = rows[0];
			int maxrow = rows[0];
			// Items are gathered first and removed afterwards, because removing by index inside
			// the loop would shift later rows; deleting rows {1,3} one at a time would take out
			// old rows 1 and 4.
			ArrayList<ForceFieldItem> removed = new ArrayList<ForceFieldItem>();
			for (int i=0;i<rows.length;i++) if (rows[i] < items.size()){
				removed.add(items.get(rows[i]));
				if (minrow > rows[i]) minrow = rows[i];
				if (maxrow < rows[i]) maxrow = rows[i];
			}
			items.removeAll(removed);
			// The rows need not be one range, so the whole table is refreshed.
			fireTableDataChanged();
		}
	}
	
	@Override
	public String getColumnName(int col) {
		return columnNames[col];
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Indices past the list belong to the entry row, which shows blank cells.
		if (row < items.size()) {
			ForceFieldItem item = items.get(row);
			String[] tokens = getTokens(item);
			return tokens[col];			
		} else {
			return "";
		}
	}
	
	/**
	 * Builds the four displayed cells of an item, joining atom types and parameter strings with ",
	 * ". The last cell starts with the version as major.minor (version / 1000 and version % 1000),
	 * so version 2005 gives ":2.5". The tag follows, and a version of zero or less adds no prefix.
	 */
	private String[] getTokens(ForceFieldItem item){
		String[] result = new String[4];
		result[0] = item.name();		
		if (item.atoms.length > 0) 
			result[1] = StringTool.join(item.atoms, ", ");
		else result[1] = "";
		if (item.ks.length > 0){
			String[] pars = new String[item.ks.length];
			for (int i=0;i<pars.length;i++) pars[i] = item.ks[i].toString();
			result[2] = StringTool.join(pars, ", ");
		} else result[2] = "";
		result[3] = "";
		if (item.version > 0) result[3] = ":" + (item.version / 1000) + "." + (item.version % 1000);
		result[3] += item.tag;
		return result;
	}
	
	@Override
	public Class getColumnClass(int col)
    {
        return String.class;
    }
	
    public boolean isCellEditable(int row, int col)
    {
        // Existing rows are editable in every column and the entry row only in the term column.
        // Nothing is editable when the model is read-only.
        if (!isReadOnly() && 
        		(row < items.size() || row == items.size() && col == 0)) 
        	return true; 
        else 
        	return false;
    }
    
	/**
	 * For columns 0-2, the tokens are rejoined with ":" and the whole item is re-parsed. A
	 * parse error is reported and the row is left unchanged. On the entry row, the trimmed text
	 * must name a known term, or an error is shown.
	 */
	public void setValueAt(Object value, int row, int col) {
		String newValue = (String)value;
		if (col != 3){
			if (row < items.size()){
				ForceFieldItem item = items.get(row);
				String[] tokens = getTokens(item);
				// Unchanged text skips the re-parse, so closing an editor without edits keeps the
				// same item object.
				if (!tokens[col].equals(newValue)){
					tokens[col] = newValue;
					// The version and tag token already starts with ":" unless it is a bare tag.
					String result = StringTool.join(new String[]{tokens[0], tokens[1], tokens[2]}, ":")
							+ (tokens[3].startsWith(":") ? "" : ":") + tokens[3];
					try{
						ForceFieldItem newItem = ForceFieldItem.parse(result);
						// A null from parse leaves the row unchanged and shows no error.
						if (newItem != null){
							items.set(row, newItem);
							fireTableRowsUpdated(row, row);
						}
					} catch (Exception error){
						ShowMessage.error(error);
					}
				}
			} else {
				newValue = newValue.trim();
				if (!newValue.isEmpty()){
					// getTerm gives -1 for an unknown name. A known term is appended as a new
					// item, which pushes the entry row down by one.
					int term = ForceFieldManager.getInstance().getTerm(newValue);
					if (term != -1){
						ForceFieldItem newItem = new ForceFieldItem(term);
						items.add(newItem);
						fireTableRowsInserted(row, row);
					} else{
						ShowMessage.error("Unknow Term: " + newValue);
					}
				}
			}
		} else{
			assert row < items.size();
			// The shown version prefix is not part of the tag. The stored tag always starts with ":".
			ForceFieldItem item = items.get(row);
			String shown = getTokens(item)[3];
			// Example: version 2005 and tag ":x" show as ":2.5:x", and the prefix ":2.5" is cut
			// from that text. Typing ":2.5:y" then stores ":y", and typing "y" also becomes ":y".
			String version = shown.substring(0, shown.length() - item.tag.length());
			if (newValue.startsWith(version)) newValue = newValue.substring(version.length());
			if (!newValue.startsWith(":")) newValue = ":" + newValue;
			item.tag = newValue;
			fireTableRowsUpdated(row, row);
		}
	}
	
	public boolean isReadOnly() { return readonly; }
	public void setReadonly(boolean readonly){ this.readonly = readonly; }
	public boolean readonly = false;
	
	public void reset(ForceField forceField){
		// A fresh list is filled from the force field, so adding or removing rows here does not
		// change the given force field. The item objects themselves are shared, so tag edits and
		// fix or relax reach them.
		items = new ArrayList<ForceFieldItem>();
		type = forceField.getType().getName();
		items.addAll(forceField);
		fireTableDataChanged();
	}
	public ForceFieldTableModel(ForceField forceField){
		this(forceField, false);
	}
	
	public ForceFieldTableModel(ForceField forceField, boolean isReadOnly){
		super();
		reset(forceField);
		readonly = isReadOnly;
	}

	public ForceField getForceField(){
		// Uses the type name captured by the last reset and the rows in their current order.
		ForceField result = new ForceField(type);
		result.addAll(items);
		return result;
	}
	public void setHeadOnly(boolean val){
		if (val != headOnly){
			headOnly = val;
			// The column count changes, so listeners must rebuild their columns rather than only
			// repaint cells.
			this.fireTableStructureChanged();
		}
	}
	public boolean getHeadOnly(){
		return headOnly;
	}
	private String type;
	private boolean headOnly = false;
	private ArrayList<ForceFieldItem> items;
	private final String[] columnNames = new String[]{"Terms", "Atom Types", "Parameters", "Tag"};
}
