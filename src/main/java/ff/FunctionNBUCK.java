/*
 * Nonbonded term with three zero coefficients; unit gives A for index 0 and kcal/mol for every
 * other index, including 2.
 */
package ff;

/** A buckingham nonbonded function.
*/
class FunctionNBUCK extends FunctionNonbond {

	public void estimate(ForceFieldItem it) { 
		it.ks = new Parameter[3]; it.ks[0] = new Parameter(0.0);
		it.ks[1] = new Parameter(0.0); it.ks[2] = new Parameter(0.0);
		it.tag = "A";
	}

	public String unit(int index) {
		if (index == 0) return "A";
		else return "kcal/mol";
	}
}
