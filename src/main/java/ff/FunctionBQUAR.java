/*
 * Quartic bond form with four zero parameters and tag "A": a rest length in angstroms, then
 * coefficients for the second, third and fourth powers.
 */
package ff;

class FunctionBQUAR extends FunctionBond {

	public void estimate(ForceFieldItem item){
		item.ks = new Parameter[4];
		item.ks[0] = new Parameter(0.0);
		item.ks[1] = new Parameter(0.0);
		item.ks[2] = new Parameter(0.0);
		item.ks[3] = new Parameter(0.0);
		item.tag = "A";
	}

	public String unit(int i){
		String[] unit = new String[]{"A", "kcal/mol/A2", "kcal/mol/A3", "kcal/mol/A4"}; 
		return unit[i];
	}
	
}
