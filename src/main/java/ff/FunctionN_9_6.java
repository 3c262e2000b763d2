/*
 * Nonbonded term whose estimate sets two zero coefficients, measured in A for index 0 and kcal/mol
 * otherwise.
 */
package ff;

/** An 9-6 nonbonded function.
*/
class FunctionN_9_6 extends FunctionNonbond {

	public void estimate(ForceFieldItem it) {
	   it.ks = new Parameter[2]; it.ks[0] = new Parameter(0.0);
	   it.ks[1] = new Parameter(0.0);
	   it.tag = "A";
	}

	public String unit(int index) {
		if (index == 0) return "A";
		else return "kcal/mol";
	}

}
