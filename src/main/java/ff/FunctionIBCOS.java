/*
 * Fork term on IC_FORK2 with three zero coefficients; unit cycles by index modulo 3, so index 4
 * reports the same empty unit as index 1.
 */
package ff;

/** Fork IBCOS term
*/
class FunctionIBCOS extends FunctionFork2 {
	public void estimate(ForceFieldItem it) {
		it.ks = new Parameter[3]; it.ks[0] = new Parameter(0.0);
		it.ks[1] = new Parameter(0.0); it.ks[2] = new Parameter(0.0);
		it.tag = "A";
	}

	public String unit(int index) {
		switch (index%3) {
			case 0: return "rad";
			case 1: return "";
			case 2: return "kcal/mol";
		}
		return "";
	}
}
