/*
 * Fork term on IC_FORK1 whose estimate sets two zero coefficients and whose unit is empty for
 * every index.
 */
package ff;

/** Fork inner coordinate term
*/
class FunctionIHARM extends FunctionFork1 {

	public void estimate(ForceFieldItem it) {
		it.ks = new Parameter[2]; it.ks[0] = new Parameter(0.0);
		it.ks[1] = new Parameter(0.0);
		it.tag = "A";
	}

	public String unit(int index) {
		return "";
	}
}
