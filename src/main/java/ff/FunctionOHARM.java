/*
 * Sets up the parameters and units for a function on four atom positions, and canonicalises atom
 * order in uniform(), where the sign of the first parameter depends on the reordering.
 */
package ff;

class FunctionOHARM extends FunctionFork1 {

	public void estimate(ForceFieldItem item) {
		item.ks = new Parameter[2];
		item.ks[0] = new Parameter(0.0);
		item.ks[1] = new Parameter(0.0);
		item.tag = "A";
	}

	public String unit(int i) {
		// The units repeat every three parameters: rad, kcal/mol*rad2, then unitless.
		switch(i%3) {
		case 0: return "rad";
		case 1: return "kcal/mol*rad2";
		default: return "";
		}
	}

	public void uniform(ForceFieldItem item) {
		if(item.atoms.length>0) {
			int[] ics = new int[]{0,1,2,3};
			// The inherited sort reorders the atom types and records the permutation in ics.
			sort(item.atoms, ics);
			// A zero first parameter is left alone, since negating it changes nothing.
			if(item.ks.length>0 && item.ks[0].value!=0.0) {
				ics[1] = ics[0];
				// flip the sign for an odd permutation of the atom order
				int trans = 0;
				for(int i=1; i<4; i++) {
					for(int j=i+1; j<4; j++) {
						if(ics[i]>ics[j]) trans++;
					}
				}
				if(trans%2==1) item.ks[0].value=-item.ks[0].value;
			}
		}
	}
}
