/*
 * Unchecked exception that keeps a fixed message; show() displays it through ShowMessage.error,
 * because getLocalizedMessage falls back to the overridden getMessage.
 */
package tool;

public class ErrorMessage extends RuntimeException {
	private String message;
	
	private static final long serialVersionUID = -4218858714694762050L;

	public ErrorMessage(String msg) {
		message = msg;
	}
	
	public String getMessage() {
		return message;
	}
	
	public static void show(Exception error) {
		ShowMessage.error(error.getLocalizedMessage());
	}
	
	public void show() {
		show(this);
	}
}
