/*
 * Starts an angle item of this form with two zero parameters, and only the second has a unit,
 * kcal/mol.
 */
package ff;

class FunctionACOSH extends FunctionAngle {

	public void estimate(ForceFieldItem item){
		item.ks = new Parameter[2];
		item.ks[0] = new Parameter(0.0);
		item.ks[1] = new Parameter(0.0);
	}

	public String unit(int i){
		if (i == 1) return "kcal/mol";
		return "";
	}
	
}
