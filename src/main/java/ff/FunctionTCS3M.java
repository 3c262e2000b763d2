/*
 * Gives new torsion items six zero parameters tagged "A", alternating kcal/mol and rad.
 */
package ff;

class FunctionTCS3M extends FunctionTorsion {

	public void estimate(ForceFieldItem item) {
		item.ks = new Parameter[6];
		item.ks[0] = new Parameter(0.0);
		item.ks[1] = new Parameter(0.0);
		item.ks[2] = new Parameter(0.0);
		item.ks[3] = new Parameter(0.0);
		item.ks[4] = new Parameter(0.0);
		item.ks[5] = new Parameter(0.0);
		item.tag = "A";
	}
	public String unit(int i) {
		// Only indices 0 to 5 are valid; larger ones throw ArrayIndexOutOfBoundsException.
		String[] unit = new String[] {"kcal/mol","rad",
				"kcal/mol","rad","kcal/mol","rad"};
		return unit[i];
	}
}
