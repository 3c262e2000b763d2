/*
 * Angle cross term coupling the two bonds of an angle: estimate gives one zero coefficient, and
 * cross appends the first constants of the bond items 0-1 and 1-2, making three entries.
 */
package ff;

/** Cross term for 3 body with two 2 body items
*/
class FunctionC_B_B extends FunctionAngle implements CrossFunction {

	public void estimate(ForceFieldItem it) {
		it.ks = new Parameter[1]; it.ks[0] = new Parameter(0.0);
		it.tag = "A";
	}

	public String unit(int index) {
		return "kcal/mol*A2";
	}

	public void cross(ForceField ff, ForceFieldItem k) throws MissingForceFieldItem {
		// Only a one-entry item is widened, so repeated calls change nothing, and a missing bond
		// throws before k changes.
		if (k.ks.length == 1) {
			ForceFieldType type = ff.getType();
			int term = type.getBondTerm();
			Parameter[] ks = new Parameter[3];
			ForceFieldItem item = new ForceFieldItem(term, 
				new String[] { k.atoms[0], k.atoms[1] });
			int i = ff.indexOf(item);
			if (i == -1) throw new MissingForceFieldItem(item);
			ks[1] = ff.get(i).ks[0];
			item = new ForceFieldItem(term, 
				new String[] { k.atoms[1], k.atoms[2] });
			i = ff.indexOf(item);
			if (i == -1) throw new MissingForceFieldItem(item);
			ks[2] = ff.get(i).ks[0];
			ks[0] = k.ks[0];
			k.ks = ks;
		}
	}
}
