/*
 * Quartic angle form with four zero parameters and tag "A": a rest angle in radians, then
 * coefficients for the squared, cubed and fourth-power terms.
 */
package ff;

class FunctionAQUAR extends FunctionAngle {

	public void estimate(ForceFieldItem item){
		item.ks = new Parameter[4];
		item.ks[0] = new Parameter(0.0);
		item.ks[1] = new Parameter(0.0);
		item.ks[2] = new Parameter(0.0);
		item.ks[3] = new Parameter(0.0);
		item.tag = "A";
	}

	public String unit(int i){
		String[] unit = new String[]{"rad", "kcal/mol*rad2", "kcal/mol*rad3", "kcal/mol*rad4"}; 
		return unit[i];
	}
	
}
