/*
 * Base panel whose subclasses gather form values into a table, act on them, and may reject input
 * by throwing ErrorMessage.
 */
package tool;

import java.util.Hashtable;
import java.util.prefs.Preferences;

import javax.swing.JPanel;

public abstract class InputPanel extends JPanel {
	public abstract Hashtable<String, Object> collect(Hashtable<String, Object> data) throws ErrorMessage;
	
	public abstract void execute(Hashtable<String, Object> data) throws ErrorMessage;
	
	public void savePreference(Hashtable<String, Object> data, Preferences pref) {
		// do nothing, override it to save preference.
	}
}
