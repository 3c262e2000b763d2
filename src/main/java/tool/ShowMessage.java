/*
 * Static helpers that show modal option-pane dialogs for errors, warnings and information, and for
 * yes/no or OK/Cancel questions, parented to the window given to setFrame.
 */
package tool;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * 显示消息的接口
 */

public class ShowMessage extends JDialog {
	private static final long serialVersionUID = -2207957428230520893L;

	/**
	 * 设置父窗口。
	 */
	public static void setFrame(Window win) {
		_frame = win;
	}

	public static void error(String msg) {
		JOptionPane.showMessageDialog(_frame, msg, "Error",
		        JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Shows the exception's message, then prints its stack trace to standard error.
	 */
	public static void error(Exception err) {
		error(err.getMessage());
		err.printStackTrace();
	}
	
	public static void warning(String msg) {
		JOptionPane.showMessageDialog(_frame, msg, "Warning",
		        JOptionPane.WARNING_MESSAGE);
	}

	public static void information(String msg) {
		JOptionPane.showMessageDialog(_frame, msg, "Information",
		        JOptionPane.INFORMATION_MESSAGE);
	}

	public static boolean yes(String msg) {
		int opt = JOptionPane.showConfirmDialog(_frame, msg, "Information",
		        JOptionPane.YES_NO_OPTION);

		if (opt == JOptionPane.YES_OPTION) {
			return true;
		}

		return false;
	}

	/**
	 * Unlike the other helpers this one uses no parent window; OK_OPTION has the same value as
	 * YES_OPTION, so this comparison tests for OK.
	 */
	public static boolean ok(String msg, String title) {
		int opt = JOptionPane.showConfirmDialog(null, msg, title,
		        JOptionPane.OK_CANCEL_OPTION);
		if (opt == JOptionPane.YES_OPTION) {
			return true;
		}

		return false;
	}
	
	public static boolean ok(String msg) {
		return ok(msg, "Warning");
	}

	/**
	 * Stays null until setFrame is called, and dialogs then use a default frame as parent.
	 */
	private static Window _frame = null;
}
