/*
 * Torsion cross term with three zero coefficients from estimate; cross adds the first constant of
 * the central bond item for atoms 1-2 as a fourth entry, which matches the fourth unit A.
 */
package ff;

/** Cross term for 4 body with one 2 body item
*/
class FunctionC_B_T extends FunctionTorsion implements CrossFunction {

	public void estimate(ForceFieldItem it) {
		it.ks = new Parameter[3];
		it.ks[0] = new Parameter(0.0);
		it.ks[1] = new Parameter(0.0);
		it.ks[2] = new Parameter(0.0);
		it.tag = "A";
	}

	public String unit(int index) {
		String[] s = { "kcal/mol/A", "kcal/mol/A", "kcal/mol/A", "A" };
		return s[index];
	}

	public void cross(ForceField ff, ForceFieldItem k) throws MissingForceFieldItem {
		// The length check limits widening to one pass.
		if (k.ks.length == 3) {
			ForceFieldType type = ff.getType();
			int termbond = type.getBondTerm();
			Parameter[] ks = new Parameter[4];
			ForceFieldItem item = new ForceFieldItem(termbond, 
				new String[] { k.atoms[1], k.atoms[2] });
			int i = ff.indexOf(item);
			if (i == -1) throw new MissingForceFieldItem(item);
			ks[3] = ff.get(i).ks[0];
			ks[0] = k.ks[0]; ks[1] = k.ks[1]; ks[2] = k.ks[2];
			k.ks = ks;
		}
	}
}
