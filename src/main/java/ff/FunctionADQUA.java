/*
 * Starts an angle item with two zero parameters and tag "A": an angle in radians and a constant in
 * kcal/mol per rad squared.
 */
package ff;

class FunctionADQUA extends FunctionAngle {

	public void estimate(ForceFieldItem item){
		item.ks = new Parameter[2];
		item.ks[0] = new Parameter(0.0);
		item.ks[1] = new Parameter(0.0);
		item.tag = "A";
	}

	public String unit(int i){
		if (i == 0) return "rad";
		return "kcal/mol*rad2";
	}
	
}
