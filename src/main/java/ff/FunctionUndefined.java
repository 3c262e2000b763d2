package ff;

/**
 * Does nothing: it uses no parameters or units, has rank zero, and its estimate and sort are
 * empty.
 */
public class FunctionUndefined extends ForceFieldFunction {
	public void estimate(ForceFieldItem item) {}

	public String unit(int i) {
		return "";
	}

	public int getInnerCoordTerm() {
		return InnerCoordManager.IC_UNDEFINED;
	}

	public int rank() {
		return 0;
	}

	public void sort(String[] types, int[] ics) {}
}
