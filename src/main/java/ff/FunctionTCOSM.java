/*
 * Gives new torsion items three zero parameters tagged "A", all reported in kcal/mol.
 */
package ff;

class FunctionTCOSM extends FunctionTorsion {

	public void estimate(ForceFieldItem item) {
		item.ks = new Parameter[3];
		item.ks[0] = new Parameter(0.0);
		item.ks[1] = new Parameter(0.0);
		item.ks[2] = new Parameter(0.0);
		item.tag = "A";
	}
	public String unit(int i) {
		return "kcal/mol";
	}
}
