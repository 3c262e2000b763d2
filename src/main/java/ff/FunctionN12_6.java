/*
 * Pair nonbonded term. estimate takes the coefficients of an AutoParMaker nonbond parameter when
 * one exists, else two zeros. combine mixes two one-atom items, and addEnergy returns the pair
 * energy from a flat x,y,z coordinate array.
 */
package ff;

import mol.MolecularInterface;

import sim.AtomPairEnergyFunction;

/** An 12-6 Lennard-Jones nonbonded function.
*/
class FunctionN12_6 extends FunctionNonbond implements CombineFunction, AtomPairEnergyFunction {

	public void estimate(ForceFieldItem it) {
		ForceFieldItem par = AutoParMaker.getInstance().getNonbondPar(it.atoms);
		if (par != null) {
			// The array is shared with par, not copied, so a later change to one entry shows in
			// both items.
			it.ks = par.ks;
		} else {
			it.ks = new Parameter[2]; it.ks[0] = new Parameter(0.0);
			it.ks[1] = new Parameter(0.0);
		}
		it.tag = "A";
	}

	public String unit(int index) {
		if (index == 0) return "A";
		else return "kcal/mol";
	}

	public ForceFieldItem combine(ForceFieldItem k1, ForceFieldItem k2) {
		if (k1.rank() == 1 && k2.rank() == 1) {
		    ForceFieldItem k = new ForceFieldItem(k1.term, 
				new String[] { k1.atoms[0], k2.atoms[0] }, new Parameter[2]);
		    // r0 is the arithmetic mean and e the geometric mean: 3 and 4 A with 0.1 and 0.4 give
		    // 3.5 A and 0.2.
		    k.ks[0] = new Parameter((k1.get(0) + k2.get(0))/2);
		    k.ks[1] = new Parameter(Math.sqrt(k1.get(1)*k2.get(1)));
		    return k;
		} else return null;
	}

	public double addEnergy(MolecularInterface mol, double[] r, int[] ics, int i, ForceFieldItem k) {
		int a1 = ics[i], a2 = ics[i + 1];
		double x = r[a1*3 + 0] - r[a2*3 + 0];
		double y = r[a1*3 + 1] - r[a2*3 + 1];
		double z = r[a1*3 + 2] - r[a2*3 + 2];
		double r2 = Math.sqrt(x*x + y*y + z*z);
		return addEnergy(mol, x, y, z, r2, ics, i, k);
	}

	public double addEnergy(MolecularInterface mol, double x, double y, 
		double z, double r, int[] ics, int i, ForceFieldItem k)
	{
		double r0 = k.get(0), e = k.get(1);
		// At r = r0 the value is -e, its minimum; at r = 2 r0 it is e(1/4096 - 1/32), about
		// -0.031e.
		double r6 = Math.pow(r0/r, 6);
		double r12 = r6*r6;
		return e*(r12 - 2*r6);
	}
}
