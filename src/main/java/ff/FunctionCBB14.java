/*
 * Cross term over two bonds of a torsion. It is stored with one parameter of its own, and cross
 * appends the rest lengths of bonds 1-2 and 3-4, taken from the force field's bond items.
 */
package ff;

class FunctionCBB14 extends FunctionTorsion implements CrossFunction{

	public void estimate(ForceFieldItem item){
		item.ks = new Parameter[1];
		item.ks[0] = new Parameter(0.0);
		item.tag = "A";
	}
	
	public String unit(int i){
		String[] unit = new String[]{"kcal/mol/A**2", "A", "A"};
		return unit[i];
	}
	
	public void cross(ForceField forceField, ForceFieldItem item) throws MissingForceFieldItem{
		// Items already expanded to three parameters are skipped, so a second call to cross
		// changes nothing.
		if (item.ks.length == 1){
			ForceFieldType type = forceField.getType();
			int term = type.getBondTerm();
			
			Parameter[] result = new Parameter[3];

			ForceFieldItem bond = new ForceFieldItem(term, new String[]{item.atoms[0], item.atoms[1]});
			int index1 = forceField.indexOf(bond);
			// A missing bond throws before item.ks is replaced, so the item keeps its single
			// parameter.
			if (index1 == -1) throw new MissingForceFieldItem(bond);
			// The bond's own Parameter object goes into the array, so it stays shared with that
			// bond item.
			result[1] = forceField.get(index1).ks[0];
			
			bond = new ForceFieldItem(term, new String[]{item.atoms[2], item.atoms[3]});
			int index2 = forceField.indexOf(bond);
			if (index2 == -1) throw new MissingForceFieldItem(bond);
			result[2] = forceField.get(index2).ks[0];
			
			result[0] = item.ks[0];
			item.ks = result;
		}
	}
	
}
