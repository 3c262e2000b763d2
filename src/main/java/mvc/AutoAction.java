package mvc;

import javax.swing.AbstractAction;

/**
 * An action whose enabled state is what the subclass's isEnabled computes. checkEnabled tells the
 * bound buttons to read it again.
 */
public abstract class AutoAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	public AutoAction(String name) {
		super(name);
	}

	public abstract boolean isEnabled();

	public void checkEnabled() {
		boolean value = isEnabled();
		// The old value is always the opposite, so the event reaches the buttons every time.
		firePropertyChange("enabled", Boolean.valueOf(!value), Boolean.valueOf(value));
	}
}
