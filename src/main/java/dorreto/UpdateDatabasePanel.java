/*
 * Shows a form for adding a force field file to a database, or for uploading it as a new version
 * of an existing entry. The constructor that takes a database and an entry fills the version list,
 * the name and the comment. showDialog places the panel in a modal dialog with an OK/Cancel bar
 * that calls back check and execute. check reads the force field file, its equivalence table, its
 * type and the parameters the chosen version already holds into fields, and execute uploads from
 * those fields, so check must run before execute.
 */
package dorreto;

import ff.EquivalenceTable;
import ff.EquivalenceTableEntry;
import ff.ForceField;
import ff.ForceFieldItem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import tool.ErrorMessage;
import tool.FileComboBox;
import tool.OKCancelPanel;
import tool.ShowMessage;
import tool.SimpleFileFilter;
import tool.StringTool;
import tool.WindowsTool;

/**
 * Works in two modes: with a null entry it adds a new force field; otherwise it updates the given
 * entry, and the Protect/Update radio buttons decide how parameters already stored in the version
 * are handled.
 */
public class UpdateDatabasePanel extends JPanel implements OKCancelPanel.CheckInterface, OKCancelPanel.ExecuteInterface {
    private JLabel jLabel = null;
    private FileComboBox fileBox = null;
    private JLabel jLabel1 = null;
    private FileComboBox referenceBox = null;
    private JLabel jLabel2 = null;
    private JTextField txtName = null;
    private JLabel jLabel3 = null;
    private JRadioButton jRadioButton = null;
    private JRadioButton jRadioButton1 = null;
    private JCheckBox checkParameters = null;
    private JScrollPane jScrollPane = null;
    private JTextPane txtComment = null;
    private ButtonGroup btnGroup = null;
    /**
     * Force field items that check reads from the chosen file; execute drops the protected ones
     * before uploading.
     */
    private ArrayList<ForceFieldItem> ppf;
    /**
     * Equivalence table read from the file derived from the force field file name, or an empty
     * list when no such file exists.
     */
    private ArrayList<EquivalenceTableEntry> eqt;
    /**
     * Stored parameters of the selected version that also appear in the upload; empty unless an
     * existing entry is updated in Protect mode.
     */
    private ArrayList<ForceFieldItem> existed;

    /**
     * This method initializes
     */
    public UpdateDatabasePanel() {
        super();
        initialize();
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 1;
        gridBagConstraints11.gridy = 1;
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints10.gridy = 0;
        gridBagConstraints10.weightx = 0.0;
        gridBagConstraints10.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints10.gridx = 3;
        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 1;
        gridBagConstraints9.gridwidth = 3;
        gridBagConstraints9.fill = GridBagConstraints.BOTH;
        gridBagConstraints9.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints9.gridy = 1;
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 2;
        gridBagConstraints6.gridy = 0;
        jLabel4 = new JLabel();
        jLabel4.setText("Version: ");
        // Only the comment area gets a vertical weight, so it takes up any extra height the dialog
        // has.
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.fill = GridBagConstraints.BOTH;
        gridBagConstraints5.gridy = 3;
        gridBagConstraints5.weightx = 1.0D;
        gridBagConstraints5.weighty = 1.0D;
        gridBagConstraints5.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints5.gridwidth = 3;
        gridBagConstraints5.gridx = 1;
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridwidth = 4;
        gridBagConstraints4.gridy = 6;
        GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
        gridBagConstraints13.gridx = 0;
        gridBagConstraints13.gridwidth = 4;
        gridBagConstraints13.gridy = 5;
        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.gridwidth = 4;
        gridBagConstraints12.gridy = 4;
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 3;
        jLabel3 = new JLabel();
        jLabel3.setText("Comment:");
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.fill = GridBagConstraints.BOTH;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.weightx = 1.0D;
        gridBagConstraints3.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints3.weighty = 0.0D;
        gridBagConstraints3.gridx = 1;
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 0;
        jLabel2 = new JLabel();
        jLabel2.setText("Name:");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.gridy = 2;
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        jLabel1 = new JLabel();
        jLabel1.setText("Reference:");
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 1;
        gridBagConstraints8.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints8.gridwidth = 3;
        gridBagConstraints8.gridy = 1;
        GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
        gridBagConstraints20.gridx = 0;
        gridBagConstraints20.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints20.gridy = 1;
        jLabel = new JLabel();
        jLabel.setText("Force Field:");
        setLayout(new GridBagLayout());
        setSize(new Dimension(381, 263));
        setPreferredSize(new Dimension(290, 90));
        add(jLabel, gridBagConstraints20);
        add(getFileBox(), gridBagConstraints8);
        add(jLabel1, gridBagConstraints);
        add(getReferenceBox(), gridBagConstraints1);
        add(jLabel2, gridBagConstraints2);
        add(getTxtName(), gridBagConstraints3);
        add(jLabel3, gridBagConstraints7);
        add(getJRadioButton(), gridBagConstraints12);
        add(getJRadioButton1(), gridBagConstraints13);
        add(getCheckParameters(), gridBagConstraints4);
        add(getJScrollPane(), gridBagConstraints5);
        add(jLabel4, gridBagConstraints6);
        add(getFileBox(), gridBagConstraints9);
        add(getBoxVersion(), gridBagConstraints10);
        // Grouping makes the two radio buttons exclusive; Protect starts selected, so the check
        // box starts enabled.
        btnGroup = new ButtonGroup();
        btnGroup.add(getJRadioButton());
        btnGroup.add(getJRadioButton1());
    }

    /**
     * This method initializes fileBox
     * 
     * @return FileComboBox
     */
    private FileComboBox getFileBox() {
        if (fileBox == null) {
            fileBox = new FileComboBox();
            fileBox.addFilter(SimpleFileFilter.ppfFilter);
        }
        return fileBox;
    }

    /**
     * This method initializes referenceBox
     * 
     * @return FileComboBox
     */
    private FileComboBox getReferenceBox() {
        if (referenceBox == null) {
            referenceBox = new FileComboBox();
            // A reference document may be a text, HTML, doc or PDF file.
            referenceBox.addFilter(SimpleFileFilter.txtFilter);
            referenceBox.addFilter(SimpleFileFilter.htmlFilter);
            referenceBox.addFilter(SimpleFileFilter.docFilter);
            referenceBox.addFilter(SimpleFileFilter.pdfFilter);
        }
        return referenceBox;
    }

    /**
     * This method initializes txtName
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getTxtName() {
        if (txtName == null) {
            txtName = new JTextField();
        }
        return txtName;
    }

    /**
     * This method initializes jRadioButton
     * 
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getJRadioButton() {
        if (jRadioButton == null) {
            jRadioButton = new JRadioButton();
            jRadioButton.setText("Protect Existed Parameters");
            jRadioButton.setMnemonic(KeyEvent.VK_P);
            jRadioButton.setSelected(true);
            // Choosing Protect enables the check box again, because comparing values matters only
            // when stored parameters are kept.
            jRadioButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    getCheckParameters().setEnabled(true);
                }
            });
        }
        return jRadioButton;
    }

    /**
     * This method initializes jRadioButton1
     * 
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getJRadioButton1() {
        if (jRadioButton1 == null) {
            jRadioButton1 = new JRadioButton();
            jRadioButton1.setText("Update Existed Parameters");
            jRadioButton1.setMnemonic(KeyEvent.VK_U);
            // Update replaces stored parameters, so the value check is disabled; check also skips
            // the comparison, since it compares only when Protect is selected.
            jRadioButton1.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    getCheckParameters().setEnabled(false);
                }
            });
        }
        return jRadioButton1;
    }

    /**
     * This method initializes checkParameters
     * 
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getCheckParameters() {
        if (checkParameters == null) {
            checkParameters = new JCheckBox();
            checkParameters.setText("Check Existed Parameters");
            // Ticked by default, so in Protect mode an upload whose values differ from the stored
            // ones is refused unless the user unticks it.
            checkParameters.setSelected(true);
        }
        return checkParameters;
    }

    /**
     * This method initializes jScrollPane
     * 
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJScrollPane() {
        if (jScrollPane == null) {
            jScrollPane = new JScrollPane();
            jScrollPane.setViewportView(getTxtComment());
        }
        return jScrollPane;
    }

    /**
     * This method initializes txtComment
     * 
     * @return javax.swing.JTextPane
     */
    private JTextPane getTxtComment() {
        if (txtComment == null) {
            txtComment = new JTextPane();
        }
        return txtComment;
    }

    /**
     * This method initializes boxVersion
     * 
     * @return javax.swing.JComboBox
     */
    private JComboBox getBoxVersion() {
        if (boxVersion == null) {
            boxVersion = new JComboBox();

        }
        return boxVersion;
    }

    /**
     * Refuses, before storing anything, an entry whose name contains '$', reporting the database
     * as sealed; otherwise fills the version list and copies the entry's name and stored comment
     * into the form.
     */
    public UpdateDatabasePanel(AbstractForceFieldDatabase db, DatabaseEntry entry) throws ErrorMessage, IOException {
        this();
        if (entry != null && entry.name.indexOf('$') != -1) {
            throw new ErrorMessage("The database is sealed!");
        }
        this.db = db;
        this.entry = entry;
        if (entry != null) {
            // Versions are encoded as major * 1000 + minor, so a stored 1002 is listed as "1.2".
            int[] versions = db.listVersions(entry.id);
            if (versions.length != 0) {
                int max = 0;
                for (int i = 0; i < versions.length; i++) {
                    String label = "" + (versions[i] / 1000) + "." + (versions[i] % 1000);
                    getBoxVersion().addItem(label);
                    if (max < versions[i]) {
                        max = versions[i];
                    }
                }
                // 增加draft的选项
                max++;
                // Example: stored versions 1000 and 1002 give max 1002, so the draft becomes 1003,
                // labelled "*1.3"; the star marks a version not yet stored, and getVersion strips
                // it.
                String label = "*" + (max / 1000) + "." + (max % 1000);
                getBoxVersion().addItem(label);
                // A draft that lands on an exact major, such as 1999 + 1 = 2000 shown as "*2.0",
                // gets no extra option; otherwise 999 is added, so 1003 becomes 2002 and is shown
                // as "*2.2".
                if (max % 1000 != 0) {
                    // 且增加一个大版本的选项
                    max += 999;
                    label = "*" + (max / 1000) + "." + (max % 1000);
                    getBoxVersion().addItem(label);
                }
                // Index versions.length - 1 selects the last stored version in listing order, not
                // a draft, so by default the upload targets an existing version.
                getBoxVersion().setSelectedIndex(versions.length - 1);
            } else {
                // An entry with no stored versions can only start at "*1.0", which getVersion
                // turns into 1000.
                getBoxVersion().addItem("*1.0");
                getBoxVersion().setSelectedIndex(0);
            }
            this.getTxtName().setText(entry.name);
            String comment = db.getComment(entry.id);
            getTxtComment().setText(comment);
        } else {
            getBoxVersion().addItem("*1.0");
            getBoxVersion().setSelectedIndex(0);
            getJRadioButton().setEnabled(false);
            getJRadioButton1().setEnabled(false);
            getCheckParameters().setEnabled(false);
        }
    }

    /**
     * Checks the input and reads everything execute needs; each problem is thrown as an
     * ErrorMessage with text meant for the user.
     */
    public void check() throws ErrorMessage {
        File ppffile = getFileBox().getFile();
        if (ppffile == null) {
            throw new ErrorMessage("You should assign a Force Field File to add!");
        }
        if (!ppffile.isFile()) {
            throw new ErrorMessage("The Force Field \"" + ppffile + "\" is not exist!");
        }
        try {
            // The type is read separately so it can be compared with the entry's type below.
            type = ForceField.peekType(ppffile);
            ppf = ForceField.readArray(ppffile);
            // If the derived equivalence table file is absent, an empty list is used, so execute
            // always has a list to upload.
            File eqtFile = EquivalenceTable.getFileNameFromPPF(ppffile);
            if (eqtFile.isFile()) {
                eqt = EquivalenceTable.readArray(eqtFile);
            } else {
                eqt = new ArrayList<EquivalenceTableEntry>();
            }
        } catch (IOException error) {
            throw new ErrorMessage(error.getMessage());
        }
        // Updating an entry with a force field of another type is refused; a new entry accepts any
        // type.
        if (entry != null && !entry.type.equals(this.type)) {
            throw new ErrorMessage("The uploading force field is not a " + entry.type + " force field!");
        }
        // Protect keeps the parameters that the version already holds. With Check, an upload that
        // gives one of them other values is refused.
        existed = new ArrayList<ForceFieldItem>();
        if (entry != null && getJRadioButton().isSelected()) {
            try {
                // The upload's items are passed in, so the database returns the stored parameters
                // of this version that match them.
                existed = db.getForceField(entry.id, getVersion(), ppf.iterator());
            } catch (IOException error) {
                throw new ErrorMessage(error.getMessage());
            }
            String differ = "";
            for (ForceFieldItem item : existed) {
                // Values are compared as array text, so an item counts as different when any
                // constant or the number of constants differs; ppf.indexOf finds the uploaded item
                // that equals the stored one.
                if (!Arrays.toString(item.ks).equals(Arrays.toString(ppf.get(ppf.indexOf(item)).ks))) {
                    differ += item.label() + "\n";
                }
            }
            // In Protect mode with Check unticked, differing stored values are kept without
            // notice; the list is used only to refuse the upload when Check is ticked.
            if (getCheckParameters().isSelected() && !differ.isEmpty()) {
                throw new ErrorMessage("These existed parameters have other values:\n" + differ);
            }
        }
        // The reference is optional; only a path that is given but is not an existing file is
        // refused.
        File fileRef = getReferenceBox().getFile();
        if (fileRef != null) {
            if (!fileRef.isFile()) {
                throw new ErrorMessage("Reference File " + fileRef.toString() + " is not a file!");
            }
        }
    }

    /**
     * Uploads the reference file, if one is given, and then the force field under the chosen
     * version; errors are shown in a message instead of being thrown.
     */
    public void execute() {
        // result is set before the upload, so showDialog returns YES_OPTION once execute has run,
        // even when the upload reported an error.
        result = JOptionPane.YES_OPTION;
        int version = getVersion();
        File fileRef = getReferenceBox().getFile();
        String name = txtName.getText();
        // A blank name falls back to the force field file name passed through
        // StringTool.removeExtName.
        if (name.trim().isEmpty()) {
            name = StringTool.removeExtName(getFileBox().getFile().getName());
        }
        // In Protect mode the stored items are removed, so only new parameters are uploaded and
        // the stored values stay; in Update mode existed is empty and every item is uploaded.
        ppf.removeAll(existed);
        try {
            // Stays 0 when no reference file is uploaded.
            int refID = 0;
            if (fileRef != null && fileRef.isFile()) {
                refID = db.uploadReference(fileRef);
            }
            if (entry != null) {
                db.uploadForceField(entry.id, version, refID, name, eqt, ppf, type);
            } else {
                // Id 0 is passed for a force field that has no entry yet.
                db.uploadForceField(0, version, refID, name, eqt, ppf, type);
            }
        } catch (ErrorMessage error) {
            ShowMessage.error(error.getMessage());
        } catch (IOException error) {
            ShowMessage.error(error.getMessage());
        }
    }

    /**
     * Parses the selected version label ("major.minor", optionally prefixed by "*")
     * into major * 1000 + minor.
     */
    private int getVersion() {
        // Example: "*2.2" splits into "*2" and "2"; the star is stripped and the result is 2 *
        // 1000 + 2 = 2002.
        String[] version = getBoxVersion().getSelectedItem().toString().split("\\.");
        assert (version.length == 2);
        if (version[0].startsWith("*")) {
            version[0] = version[0].substring(1);
        }
        int v1 = Integer.parseInt(version[0]);
        int v2 = Integer.parseInt(version[1]);
        return v1 * 1000 + v2;
    }

    /**
     * Loads the entry by id and shows the update dialog for it, returning that dialog's result.
     */
    public static int showDialog(AbstractForceFieldDatabase db, int id, Component owner) throws ErrorMessage,
            IOException {
        UpdateDatabasePanel panel = new UpdateDatabasePanel(db, db.getEntry(id));
        return panel.showDialog(owner);
    }

    /**
     * Because the dialog is modal, setVisible blocks until it closes, so the returned result is
     * YES_OPTION if execute ran and NO_OPTION otherwise.
     */
    public int showDialog(Component owner) {
        JDialog dlg = null;
        if (entry == null) {
            dlg = WindowsTool.createDialogWithOwner(owner, "Add New Force Field");
        } else {
            dlg = WindowsTool.createDialogWithOwner(owner, "Update Force Field " + entry.name);
        }

        dlg.add(this, BorderLayout.CENTER);
        dlg.add(new OKCancelPanel(this), BorderLayout.SOUTH);
        dlg.setModal(true);
        dlg.setSize(500, 360);
        WindowsTool.centerWindow(dlg);
        dlg.setVisible(true);
        return result;
    }

    /**
     * Stays NO_OPTION unless execute runs.
     */
    private int result = JOptionPane.NO_OPTION;
    private AbstractForceFieldDatabase db = null;
    private DatabaseEntry entry = null;
    private JLabel jLabel4 = null;
    private JComboBox boxVersion = null;
    /**
     * Set by check through ForceField.peekType; getType returns null until check has run.
     */
    private String type;

    public String getType() {
        return type;
    }

}
