/*
 * Atom-type items take the element number and atomic weight of the periodic table entry for the
 * type, and get zeros when no element is found. Units are "e" for the first parameter and "au" for
 * the second.
 */
package ff;

import mol.Element;
import mol.PeriodicTable;

class FunctionATYPE extends FunctionAtom {

	public void estimate(ForceFieldItem item){
		item.ks = new Parameter[2];
		Element e = PeriodicTable.getInstance().getElementByAtomType(item.atoms[0]);
		if (e != null){
			item.ks[0] = new Parameter(e.number);
			item.ks[1] = new Parameter(e.weight);
		} else {
			item.ks[0] = new Parameter(0.0);
			item.ks[1] = new Parameter(0.0);
		}
		item.tag = "A";
	}

	public String unit(int i){
		if (i == 0) return "e";
		return "au";
	}
	
}
