/*
 * Builds a file picker: an editable combo box that stretches across the row, with a small button
 * to its right. Pressing the button, or Ctrl+O, opens a JFileChooser that starts in root and
 * offers every added filter. It then appends the approved file to the combo box and selects it.
 * getFile reads the current selection and turns typed text into a File, so callers get the same
 * type either way. The chooser's mode is fixed by the constructor used: a custom approve label if
 * one was given, otherwise an open or a save dialog.
 */
package tool;

import java.awt.Dimension;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;

import res.ResourceManager;

public class FileComboBox extends JPanel {
	/**
	 * Button action whose enabled state is read from the combo box rather than stored, so
	 * disabling the combo box also disables the button.
	 */
	private class FileComboBoxOpenAction extends AbstractAction {
		private static final long serialVersionUID = 273081096634384352L;

		FileComboBoxOpenAction() {
			super();

			this.putValue(
					AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(
							KeyEvent.VK_O, Event.CTRL_MASK));
			this.putValue(AbstractAction.ACTION_COMMAND_KEY, //$NON-NLS-1$
			"Open a document"); //$NON-NLS-1$
			this.putValue(AbstractAction.DEFAULT, ""); //$NON-NLS-1$
			this.putValue(AbstractAction.LONG_DESCRIPTION, "Open a document"); //$NON-NLS-1$
			this.putValue(AbstractAction.MNEMONIC_KEY, new Integer(KeyEvent.VK_O));
			this.putValue(AbstractAction.NAME, "..."); //$NON-NLS-1$
			this.putValue(AbstractAction.SHORT_DESCRIPTION, //$NON-NLS-1$
			"Open"); //$NON-NLS-1$
			this.putValue(AbstractAction.SMALL_ICON, ResourceManager.getInstance().getIcon(
					"Open", 16)); //$NON-NLS-1$
		}
		
		public void setEnabled(boolean value) {
			// the enabled state follows the combo box
		}
		
		public boolean isEnabled() {
			return getJComboBox().isEnabled();
		}
		
		public void actionPerformed(ActionEvent e) {
			JFileChooser chooser = new JFileChooser(root);

			for (int i = 0; i < filters.size(); i++) {
				chooser.addChoosableFileFilter(filters.get(i));
			}

			// Both branches below overwrite this initial value before it is tested.
			int returnVal = JFileChooser.APPROVE_OPTION;

			// A custom approve label takes precedence, and isForOpen is ignored whenever
			// approvedText is set.
			if (approvedText == null) {
				if (isForOpen) {
					returnVal = chooser.showOpenDialog(getParent());
				} else {
					returnVal = chooser.showSaveDialog(getParent());
				}
			} else {
				returnVal = chooser.showDialog(getParent(), approvedText);
			}

			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = chooser.getSelectedFile();
				jComboBox.addItem(file);
				jComboBox.setSelectedItem(file);
			}
		}		
	}
	
	private static final long serialVersionUID = -1330302712089273122L;
	private ArrayList<FileFilter> filters = new ArrayList<FileFilter>();
	private boolean isForOpen = true;
	private JComboBox jComboBox = null;
	private JButton btnOpen = null;
	private String approvedText = null;
	/**
	 * Starting directory for the chooser; "." resolves against the process working directory.
	 */
	private File root = new File(".");

	public FileComboBox() {
		this(true);
	}
	
	public FileComboBox(boolean isForOpen) {
		super();
		initialize();
		// Setting this after initialize is fine because the action reads isForOpen only when it is
		// clicked.
		this.isForOpen = isForOpen;
	}
	
	public FileComboBox(String text) {
		super();
		initialize();
		approvedText = text;
	}
	
	public FileComboBox(File[] files) {
		super();
		initialize();
		for (int i = 0; i < files.length; i++) {
			getJComboBox().addItem(files[i]);
		}
	}
	private void initialize() {
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.gridx = 0;
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints2.gridy = 0;
		this.setLayout(new GridBagLayout());
		this.setSize(new Dimension(250, 27));
		this.add(getBtnOpen(), gridBagConstraints2);
		this.add(getJComboBox(), gridBagConstraints1);
	}

	/**
	 * This method initializes jComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */    
	public JComboBox getJComboBox() {
		if (jComboBox == null) {
			jComboBox = new JComboBox();
			jComboBox.setEditable(true);
		}
		return jComboBox;
	}
	
	/**
	 * This method initializes btnOpen	
	 * 	
	 * @return javax.swing.JButton	
	 */    
	public JButton getBtnOpen() {
		if (btnOpen == null) {
			btnOpen = new JButton(new FileComboBoxOpenAction());
			// When an icon is present the "..." name is cleared so the button shows the icon
			// alone; without an icon it keeps the text.
			if (btnOpen.getIcon() != null) {
				btnOpen.setText("");
			}
		}
		return btnOpen;
	}

	public File getChoosedFile() {
		return getFile();
	}
	
	public void setEnabled(boolean value) {
		super.setEnabled(value);
		getJComboBox().setEnabled(value);
		getBtnOpen().setEnabled(value);
	}
	
	public void addFilter(FileFilter filter) {
		filters.add(filter);
	}
	
	public void removeFilter(FileFilter filter) {
		filters.remove(filter);
	}
	
	public File getFile() {
		// Text typed into the editable combo box arrives as a String and chooser picks arrive as a
		// File; null comes back when nothing is selected or the item has another type.
		Object o = jComboBox.getSelectedItem();
		if (o instanceof File) {
			return (File) o;
		} else if (o instanceof String) {
			return new File((String) o);
		}

		return null;
	}

	public void addItem(File v) {
		jComboBox.addItem(v);
	}
	
	public void setSelectedItem(File v) {
		jComboBox.setSelectedItem(v);
	}

	public File getRoot() {
		return root;
	}


	/**
	 * Affects only choosers opened after this call, since each click builds a new JFileChooser
	 * from root.
	 */
	public void setRoot(File newRoot) {
		root = newRoot;
	}
}
