/*
 * Gives new items two zero parameters tagged "A"; index 1 is in kcal/mol and the others carry no
 * unit.
 */
package ff;

class FunctionOCOSH extends FunctionFork1 {
	public void estimate(ForceFieldItem item) {
		item.ks = new Parameter[2];
		item.ks[0] = new Parameter(0.0);
		item.ks[1] = new Parameter(0.0);
		item.tag = "A";
	}
	public String unit(int i) {
		if(i==1) return "kcal/mol";
		return "";
	}
}
