/*
 * Button bar with Cancel and OK that closes its enclosing JDialog and records whether OK ended it.
 * The worker object, usually the content panel, decides what OK does. If it implements
 * CheckInterface, check runs first, then execute if it also implements ExecuteInterface; any
 * ErrorMessage is shown and the dialog stays open. The static show methods put the worker panel in
 * the centre of a new dialog and this bar at the bottom, show it, then read isOK.
 * showCollectDialog also asks a CollectInputInterface panel for its values after OK.
 */
package tool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class OKCancelPanel extends JPanel {
	
	private static final long serialVersionUID = -6313275098068764136L;
	private JButton butOK = null;
	private JButton butCancel = null;
	/**
	 * Set only by a successful OK, and reset whenever the panel is shown so that an earlier OK
	 * does not carry over.
	 */
	private boolean isOK = false;
	/**
	 * Tested for the interfaces below at click time; null or a plain object makes OK close the
	 * dialog without any checks.
	 */
	private Object worker = null;
	private String sOK = "OK";
	private String sCancel = "Cancel";

	public OKCancelPanel() {
		super();
		initialize();
	}
	
	public OKCancelPanel(Object worker) {
		this(worker, "Cancel");
	}


	public OKCancelPanel(Object worker, String cancel) {
		this(worker, cancel, "OK");
	}
	
	/**
	 * The labels are stored before initialize because the buttons take their text when they are
	 * created there.
	 */
	public OKCancelPanel(Object worker, String cancel, String ok) {
		sCancel = cancel;
		sOK = ok;
		initialize();
		this.worker = worker;
	}
	
	public interface CheckInterface {
		public void check() throws ErrorMessage;
	}

	public interface ExecuteInterface {
		public void execute() throws ErrorMessage;
	}
	
	public interface CollectInputInterface {
		public Hashtable<String, Object> collect() throws ErrorMessage;
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setAlignment(FlowLayout.RIGHT);
		this.setLayout(flowLayout);
		this.setSize(new Dimension(280, 44));
		this.setBorder(BorderFactory.createTitledBorder(null, "",
				TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD,
						12), new Color(51, 51, 51)));
		this.add(getButCancel(), null);
		this.add(getButOK(), null);

	}

	/**
	 * This method initializes butOK
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getButOK() {
		if (butOK == null) {
			butOK = new JButton();
			butOK.setText(sOK);
			butOK.setMnemonic(KeyEvent.VK_O);
			butOK.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (worker instanceof CheckInterface) {
						CheckInterface checker = (CheckInterface) worker;
						try {
							// check if the value is right!
							checker.check();
							
							// Execute runs only when the worker is also a CheckInterface; an
							// ExecuteInterface alone is never called from here.
							if (worker instanceof ExecuteInterface) {
								ExecuteInterface executor = (ExecuteInterface) worker;
								executor.execute();
							}
						} catch (ErrorMessage error) {
							// Returning here keeps the dialog open with isOK still false so the
							// input can be corrected.
							ShowMessage.error(error);
							return;
						}
					}

					isOK = true;
					dispose();
				}
			});
		}
		return butOK;
	}

	/**
	 * This method initializes butCancel
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getButCancel() {
		if (butCancel == null) {
			butCancel = new JButton();
			butCancel.setText(sCancel);
			butCancel.setMnemonic(KeyEvent.VK_C);
			butCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					onCancel();
					dispose();
				}
			});
		}
		return butCancel;
	}
	
	public void setVisible(boolean isVisible) {
		if (isVisible) {
			isOK = false;
		}
		super.setVisible(isVisible);
	}

	public void onCancel() {
		
	}

	public void dispose() {
		// Walks up the container chain and disposes the nearest JDialog; outside a dialog nothing
		// happens.
		for (Container p = getParent(); p != null; p = p.getParent()) {
			if (p instanceof JDialog) {
				JDialog dlg = (JDialog) p;
				dlg.dispose();
				return;
			}
		}
	}

	public static boolean showOkCancelDialog(Component panel, Component owner, String title, String okButton) throws ErrorMessage {
		JDialog dlg = WindowsTool.createDialogWithOwner(owner, title);
		OKCancelPanel panelButton = new OKCancelPanel(panel, "Cancel", okButton);
		dlg.add(panelButton, BorderLayout.SOUTH);
		dlg.add(panel, BorderLayout.CENTER);
		

		dlg.pack();
		WindowsTool.centerWindow(dlg);
		dlg.setVisible(true);
		
		// isOK is read once setVisible returns, so it reports the button press when that call
		// blocks until the dialog is closed.
		return panelButton.isOK;
	}
	
	
	public static boolean showDialog(Component panel, Component owner, String title, String okButton) throws ErrorMessage {
		JDialog dlg = WindowsTool.createDialogWithOwner(owner, title);
		OKCancelPanel panelButton = new OKCancelPanel(panel, "Cancel", okButton);
		// With Cancel hidden, OK is the only button, so the result is false only if the dialog is
		// closed some other way.
		panelButton.getButCancel().setVisible(false);
		dlg.add(panelButton, BorderLayout.SOUTH);
		dlg.add(panel, BorderLayout.CENTER);
		

		dlg.pack();
		WindowsTool.centerWindow(dlg);
		dlg.setVisible(true);
		
		return panelButton.isOK;
	}
	
	public static void showOkCancelDialog(JPanel panel, Component owner, String title) throws ErrorMessage {
		JDialog dlg = WindowsTool.createDialogWithOwner(owner, title);
		OKCancelPanel panelButton = new OKCancelPanel(panel, "Cancel", "OK");
		dlg.add(panelButton, BorderLayout.SOUTH);
		dlg.add(panel, BorderLayout.CENTER);
		

		dlg.pack();
		WindowsTool.centerWindow(dlg);
		dlg.setVisible(true);	
	}
	
	public static Hashtable<String, Object> showCollectDialog(JPanel panel, Component owner, String title, String cancel, String ok) throws ErrorMessage {
		JDialog dlg = WindowsTool.createDialogWithOwner(owner, title);
		OKCancelPanel panelButton = new OKCancelPanel(panel, cancel, ok);
		dlg.add(panelButton, BorderLayout.SOUTH);
		dlg.add(panel, BorderLayout.CENTER);
		
		dlg.pack();
		WindowsTool.centerWindow(dlg);
		dlg.setVisible(true);
		
		// Values are collected only after OK; Cancel, closing the window, or a panel without
		// CollectInputInterface yields null.
		if (panelButton.isOK && panel instanceof CollectInputInterface) {
			return ((CollectInputInterface) panel).collect();
		}

		return null;
	}
	
	public static Hashtable<String, Object> showCollectDialog(JPanel panel, Component owner, String title, String cancel) throws ErrorMessage {
		return showCollectDialog(panel, owner, title, cancel, "OK");
	}
		
	public static Hashtable<String, Object> showCollectDialog(JPanel panel, Component owner, String title) throws ErrorMessage {
		return showCollectDialog(panel, owner, title, "Cancel", "OK");
	}

	public static void checkPositiveNumber(String txt, String title) throws ErrorMessage {
		try {
			double value = Double.parseDouble(txt);
			// Zero passes the check; a negative value and text that does not parse both raise the
			// same message.
			if (value < 0) {
				throw new ErrorMessage("The " + title + " should be a positive number!");
			}
		} catch (NumberFormatException error) {
			throw new ErrorMessage("The " + title + " should be a positive number!");
		}
	}

}
