/*
 * Keeps a list of files in a DefaultListModel that backs the JList, so addFiles, removeFiles and
 * refreshFiles change what is shown directly. The Add button opens a multi-select chooser at root
 * with the filters given to addFilter and passes the approved files to addFiles; Remove passes the
 * rows selected in the list to removeFiles. getSelectedFiles returns the whole list, not the rows
 * selected in the JList.
 */
package tool;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;

/**
 * A panel listing the files the user has chosen, with buttons to add and remove files.
 */
public class FileListPanel extends JPanel implements FileChangeListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Read only when Add is pressed, so filters added later still appear in the next chooser.
	 */
	private ArrayList<FileFilter> filters = new ArrayList<FileFilter>();
	private DefaultListModel<File> files = new DefaultListModel<File>();
	private JList<File> listModels = null;
	private JPanel panelCommand = null;
	/**
	 * Starts at the working folder; setRoot takes effect at the next Add.
	 */
	private File root = new File(".");

	public FileListPanel() {
		super();
		initialize();
	}

	private void initialize() {
		this.setLayout(new BorderLayout());
		this.add(new JScrollPane(getListModels()), BorderLayout.CENTER);
		this.add(getPanelCommand(), BorderLayout.SOUTH);
	}

	/**
	 * The list whose model fires a ListDataEvent on each file added or removed.
	 */
	public JList<File> getListModels() {
		// Built once, so initialize and the Remove action work on the same JList.
		if (listModels == null) {
			listModels = new JList<File>(files);
			listModels.setVisibleRowCount(5);
		}
		return listModels;
	}

	private JPanel getPanelCommand() {
		if (panelCommand == null) {
			panelCommand = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			panelCommand.add(new JButton(new AbstractAction("Add") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					// The chooser starts in root and offers the filters.
					JFileChooser chooser = new JFileChooser(root);
					chooser.setMultiSelectionEnabled(true);
					for (int i = 0; i < filters.size(); i++) {
						chooser.addChoosableFileFilter(filters.get(i));
					}
					// The panel's container owns the dialog; on cancel the list is unchanged.
					if (chooser.showOpenDialog(getParent()) == JFileChooser.APPROVE_OPTION) {
						addFiles(chooser.getSelectedFiles());
					}
				}
			}));
			panelCommand.add(new JButton(new AbstractAction("Remove") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					// The selected files are removed one at a time; removeElement drops the first
					// entry equal to each.
					removeFiles(getListModels().getSelectedValuesList().toArray(new File[0]));
				}
			}));
		}
		return panelCommand;
	}

	public void setTitle(String title) {
		setBorder(BorderFactory.createTitledBorder(title));
	}

	public void addFilter(FileFilter filter) {
		filters.add(filter);
	}

	public File getRoot() {
		return root;
	}

	public void setRoot(File newRoot) {
		root = newRoot;
	}

	/**
	 * Returns every file in the list; an empty array when there is none.
	 */
	public File[] getSelectedFiles() {
		File[] result = new File[files.size()];
		files.copyInto(result);
		return result;
	}

	/**
	 * Files already listed are not added twice.
	 */
	public void addFiles(File[] added) {
		for (int i = 0; i < added.length; i++) {
			// contains compares with File.equals, which compares path names; files repeated within
			// added are also skipped, since each is checked after the earlier ones are in.
			if (!files.contains(added[i]))
				files.addElement(added[i]);
		}
	}

	public void removeFiles(File[] removed) {
		for (int i = 0; i < removed.length; i++) {
			files.removeElement(removed[i]);
		}
	}

	public void refreshFiles(File[] refreshed) {
		for (int i = 0; i < refreshed.length; i++) {
			// Setting an equal File in its row makes the model fire a change event, so that row
			// redraws; files not in the list are ignored.
			int index = files.indexOf(refreshed[i]);
			if (index != -1)
				files.set(index, refreshed[i]);
		}
	}
}
