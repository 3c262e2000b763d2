/*
 * Modal dialog that shows reference HTML in a scrollable ReferencePane and asks whether to
 * download the parameters. Yes sets a flag and closes; No just closes. Because the dialog is
 * modal, showing it blocks until it closes, and ensureDownload then reports the choice.
 */
package dorreto;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class SucceedAssignedDialog extends JDialog {

	private JPanel jPanel = null;

	private JPanel jPanel1 = null;

	private JButton yes = null;

	private JButton no = null;

	private JScrollPane jScrollPane = null;

	/**
	 * Remains false unless Yes was clicked, so No and closing the window both mean "do not
	 * download".
	 */
	private boolean saveResult = false;

	private String refText = null;

	private JEditorPane refEditorPane = null;

	/**
	 * @param refText
	 */
	public SucceedAssignedDialog(String refText) {
		super();
		// Modality is set before the components are built and shown, so setVisible blocks the
		// caller.
		super.setModal(true);
		this.refText = refText;
		// Must run after refText is stored, because getRefEditorPane reads refText when it creates
		// the pane.
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(new Dimension(541, 376));
		this.setTitle("Parameters Information");
		this.setContentPane(getJPanel());
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			// The scroll pane fills both directions and takes all spare space (weights 1.0). Its
			// grid position is left relative.
			gridBagConstraints11.fill = GridBagConstraints.BOTH;
			gridBagConstraints11.weighty = 1.0;
			gridBagConstraints11.weightx = 1.0;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			// The button row sits in row 1 and stretches only horizontally, with no extra height.
			gridBagConstraints1.gridy = 1;
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(getJPanel1(), gridBagConstraints1);
			jPanel.add(getJScrollPane(), gridBagConstraints11);
		}
		return jPanel;
	}

	/**
	 * This method initializes jPanel1
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			jPanel1 = new JPanel();
			jPanel1.setLayout(new FlowLayout());
			jPanel1.setBorder(BorderFactory.createTitledBorder(null,
					"Do you want to download the parameters?",
					TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			jPanel1.add(getYes(), null);
			jPanel1.add(getNo(), null);
		}
		return jPanel1;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getRefEditorPane());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes yes
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getYes() {
		if (yes == null) {
			yes = new JButton();
			yes.setText("Yes");
			yes.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The flag is set before dispose, so it is already true when the blocked
					// setVisible call returns.
					saveResult = true;
					dispose();
				}
			});
		}
		return yes;
	}

	/**
	 * This method initializes no
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getNo() {
		if (no == null) {
			no = new JButton();
			no.setText("No");
			no.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Closes without touching saveResult, which stays false.
					dispose();
				}
			});
		}
		return no;
	}

	/**
	 * @return the saveResult
	 */
	public boolean ensureDownload() {
		// Meaningful only after the dialog has closed. It is true only if Yes was clicked.
		return saveResult;
	}

	/**
	 * This method initializes refEditorPane	
	 * 	
	 * @return javax.swing.JEditorPane	
	 */
	private JEditorPane getRefEditorPane() {
		if (refEditorPane == null) {
			// ReferencePane adds link handling, so links in the reference text open in a browser.
			refEditorPane = new ReferencePane();
			refEditorPane.setContentType("text/html");
			refEditorPane.setText(refText);
		}
		return refEditorPane;
	}

}
