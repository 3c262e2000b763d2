/*
 * A force-field parameter value paired with an index. FIXED_INDEX marks the value as fixed, and
 * EMPTY_INDEX is the default.
 */
package ff;

import java.io.Serializable;

public class Parameter implements Serializable {
	public int index = EMPTY_INDEX;

	public double value;

	public Parameter() {
		this(0.0);
	}

	public Parameter(double v) {
		this(v, EMPTY_INDEX);
	}

	public Parameter(double v, boolean fixed) {
		this(v, fixed ? FIXED_INDEX : EMPTY_INDEX);
	}

	public Parameter(double v, int index) {
		value = v;
		this.index = index;
	}

	/**
	 * Formats the value as width 10 with 4 decimals and adds '*' when it is fixed, or a space
	 * otherwise, which matches what parse reads.
	 */
	public String toString() {
		String result = String.format("%10.4f", value);
		if (index == FIXED_INDEX) result += '*';
		else result += ' ';
		return result;
	}

	public void fix() {
		index = FIXED_INDEX;
	}

	public boolean fixed() {
		if (index == FIXED_INDEX) return true;
		else return false;
	}

	/**
	 * For example, " 1.5000*" trims to "1.5000*", is taken as fixed, and gives 1.5 with index -1.
	 * Text that is not a number throws NumberFormatException.
	 */
	public static Parameter parse(String line) {
		line = line.trim();
		boolean fixed = line.endsWith("*");
		if (fixed) line = line.substring(0, line.length() - 1);
		double v = Double.parseDouble(line);
		return new Parameter(v, fixed);
	}

	public static int FIXED_INDEX = -1;

	public static int EMPTY_INDEX = 0;

	private static final long serialVersionUID = 882928911425194712L;
};
