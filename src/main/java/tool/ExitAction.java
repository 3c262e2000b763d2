/*
 * Swing action labelled Exit, with a 16-pixel icon, mnemonic X and an Alt+X accelerator;
 * performing it disposes the window passed to the constructor.
 */
package tool;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import res.ResourceManager;

public class ExitAction extends AbstractAction {
	private static final long serialVersionUID = 6575862702618383382L;
	private Window frame;
	
	public ExitAction(Window frame) {
		super("Exit", ResourceManager.getInstance().getIcon("Exit", 16));
		putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_X));  //$NON-NLS-1$
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.ALT_MASK));  //$NON-NLS-1$
		
		this.frame = frame;
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		// Only this window is closed; whether the program then ends depends on any other windows
		// and threads.
		frame.dispose();
	}

}
