/*
 * Torsion cross term that starts each item with one zero coefficient; cross then appends the first
 * constants of the angle items for atoms 0-1-2 and 1-2-3, found in the same force field, giving
 * three entries.
 */
package ff;

/** Cross term for 4 body with two 3 body items
*/
class FunctionC_AAT extends FunctionTorsion implements CrossFunction {

	public void estimate(ForceFieldItem it) {
		it.ks = new Parameter[1]; it.ks[0] = new Parameter(0.0);
		it.tag = "A";
	}

	public String unit(int index) {
		String[] s = { "kcal/mol/rad**2", "rad", "rad" };
		return s[index];
	}

	public void cross(ForceField ff, ForceFieldItem k) throws MissingForceFieldItem {
		// The length check limits widening to one pass: once the array holds three entries, a
		// second call leaves the item as it is.
		if (k.ks.length == 1) {
			ForceFieldType type = ff.getType();
			int term = type.getAngleTerm();
			Parameter[] ks = new Parameter[3];
			ForceFieldItem item = new ForceFieldItem(term, 
				new String[] { k.atoms[0], k.atoms[1], k.atoms[2] });
			int i = ff.indexOf(item);
			if (i == -1) throw new MissingForceFieldItem(item);
			ks[1] = ff.get(i).ks[0];
			item = new ForceFieldItem(term, 
				new String[] { k.atoms[1], k.atoms[2], k.atoms[3] });
			i = ff.indexOf(item);
			if (i == -1) throw new MissingForceFieldItem(item);
			ks[2] = ff.get(i).ks[0];
			ks[0] = k.ks[0];
			k.ks = ks;
		}
	}
}
