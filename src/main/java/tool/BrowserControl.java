package tool;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens an http or file URL in the system's browser.
 */
public class BrowserControl {
	public static void displayURL(String url) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
				Desktop.getDesktop().browse(new URI(url));
			else
				new ProcessBuilder("xdg-open", url).start();
		} catch (Exception error) {
			ShowMessage.error("Could not open " + url + "\n" + error.getMessage());
		}
	}
}
