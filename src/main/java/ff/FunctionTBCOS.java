/*
 * Gives new torsion items two zero parameters tagged "A"; even indices carry no unit and odd
 * indices are in kcal/mol.
 */
package ff;

class FunctionTBCOS extends FunctionTorsion {

	public void estimate(ForceFieldItem item) {
		item.ks = new Parameter[2];
		item.ks[0] = new Parameter(0.0);
		item.ks[1] = new Parameter(0.0);
		item.tag = "A";
	}
	public String unit(int i) {
		if(i%2==0) return "";
		return "kcal/mol";
	}
}
