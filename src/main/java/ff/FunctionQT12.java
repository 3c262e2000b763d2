package ff;

/**
 * Holds a bond charge in e, starting at zero, that moves charge between the two bonded atoms.
 */
class FunctionQT12 extends FunctionBond implements ChargeFunction {

	public void estimate(ForceFieldItem item) {
		item.ks = new Parameter[1];
		item.ks[0] = new Parameter(0.0);
	}

	public String unit(int i) {
		return "e";
	}
	public void uniform(ForceFieldItem item) {
		// Reversing the type order also negates the value, so the same transfer is kept: A-B with
		// 0.1 becomes B-A with -0.1.
		if(item.atoms.length>0 && item.atoms[0].compareTo(item.atoms[1])>0) {
			String temp = item.atoms[0];
			item.atoms[0] = item.atoms[1];
			item.atoms[1] = temp;
			if(item.ks.length>0) item.ks[0].value=-item.ks[0].value;
		}
	}

	/**
	 * Adds to the first atom what it takes from the second, so the pair's total charge is
	 * unchanged.
	 */
	public void addCharge(int[] ics, int i, ForceFieldItem item, double[] charges) {
		charges[ics[i+0]] += item.ks[0].value;
		charges[ics[i+1]] -= item.ks[0].value;
	}
}
