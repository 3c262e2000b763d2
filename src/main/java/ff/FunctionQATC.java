/*
 * Holds a per-atom charge in e that starts at zero. addCharge adds it to the atom at ics[i].
 */
package ff;

class FunctionQATC extends FunctionAtom implements ChargeFunction {

	public void estimate(ForceFieldItem item) {
		item.ks = new Parameter[1];
		item.ks[0] = new Parameter(0.0);
	}

	public String unit(int i) {
		return "e";
	}
	public void addCharge(int[] ics, int i, ForceFieldItem item, double[] charges) {
		charges[ics[i+0]] += item.ks[0].value;
	}
}
