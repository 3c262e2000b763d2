/*
 * Small non-modal dialog with a text label above a progress bar for reporting a background job.
 * Constructing it builds the layout, centers the window and shows it, with the bar in
 * indeterminate mode. Callers then update the text, the mode or the value. done sets the final
 * message and disposes the window. makeFakeProgress steps the bar to full on the calling thread
 * over a given number of seconds.
 */
package dorreto;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import tool.WindowsTool;

public class BackGroundJobBar extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JLabel textLabel = null;
	private JProgressBar progressBar = null;

	public BackGroundJobBar(Frame owner) {
		super(owner);
		initialize();
		// The dialog is already visible from initialize, so the bar switches to indeterminate just
		// after it appears.
		progressBar.setIndeterminate(true);
		// Non-modal, so the caller's thread continues while the dialog is shown.
		setModal(false);
	}

	private void initialize() {
		this.setSize(220, 126);
		this.setPreferredSize(new Dimension(220, 150));
		this.setTitle("Job Monitor");
		this.setContentPane(getJContentPane());
		WindowsTool.centerWindow(this);
		// Showing happens here, so creating the dialog is enough to display it.
		this.setVisible(true);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			// The label and the bar both have zero preferred size, so ipadx and ipady set their
			// dimensions. The label is 156 by 30 pixels plus insets, and the bar is 156 by 20.
			gridBagConstraints1.insets = new Insets(6, 25, 11, 27);
			gridBagConstraints1.gridy = 1;
			gridBagConstraints1.ipadx = 156;
			gridBagConstraints1.ipady = 20;
			gridBagConstraints1.gridx = 0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(13, 26, 5, 26);
			gridBagConstraints.gridy = 0;
			gridBagConstraints.ipadx = 156;
			gridBagConstraints.ipady = 30;
			gridBagConstraints.gridx = 0;
			textLabel = new JLabel();
			textLabel.setText("");
			textLabel.setPreferredSize(new Dimension(0, 0));
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.setPreferredSize(new Dimension(220, 126));
			jContentPane.add(textLabel, gridBagConstraints);
			jContentPane.add(getProgressBar(), gridBagConstraints1);
		}
		return jContentPane;
	}

	/**
	 * This method initializes progressBar
	 * 
	 * @return javax.swing.JProgressBar
	 */
	private JProgressBar getProgressBar() {
		if (progressBar == null) {
			// The 0 to 100 range matches the ten steps of 10 in makeFakeProgress.
			progressBar = new JProgressBar(0, 100);
			progressBar.setPreferredSize(new Dimension(0, 0));
		}
		return progressBar;
	}

	public void setIndeterminate(boolean v) {
		progressBar.setIndeterminate(v);
	}

	public void setValue(int v) {
		progressBar.setValue(v);
	}

	/**
	 * The message is set on a window that is disposed right after.
	 */
	public void done(String msg) {
		textLabel.setText(msg);
		this.dispose();
	}

	public void setText(String msg) {
		textLabel.setText(msg);
	}

	/**
	 * Ten steps of 10 each, with a sleep of 100 * totalSecond ms before each step, so the total is
	 * about totalSecond seconds. For example, 3 gives 300 ms per step and about 3 s. The calling
	 * thread is blocked throughout.
	 */
	public void makeFakeProgress(int totalSecond) {
		progressBar.setIndeterminate(false);
		int v = 0;
		while (v < 100) {
			try {
				// An interrupt ends only the current sleep; the loop still advances to 100.
				Thread.sleep(100 * totalSecond);
			} catch (InterruptedException e) {
				// Do nothing
			}
			v += 10;
			progressBar.setValue(v);
		}
	}
	
	
} // @jve:decl-index=0:visual-constraint="53,35"
