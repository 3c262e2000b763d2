/*
 * Starts a bond item with two zero parameters and tag "A": a length in angstroms and a constant in
 * kcal/mol per square angstrom.
 */
package ff;

class FunctionBDQUA extends FunctionBond {

	public void estimate(ForceFieldItem item){
		item.ks = new Parameter[2];
		item.ks[0] = new Parameter(0.0);
		item.ks[1] = new Parameter(0.0);
		item.tag = "A";
	}

	public String unit(int i){
		if (i == 0) return "A";
		return "kcal/mol/A2";
	}
	
}
