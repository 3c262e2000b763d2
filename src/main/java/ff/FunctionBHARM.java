/*
 * Harmonic bond term with a rest length and a force constant. They are estimated through
 * AutoParMaker when it has a match and set to zeros otherwise.
 */
package ff;

import mol.MolecularInterface;

import sim.EnergyFunction;

class FunctionBHARM extends FunctionBond implements EnergyFunction{

	public void estimate(ForceFieldItem item){
		ForceFieldItem par = AutoParMaker.getInstance().getBondPar(item.atoms);
		if (par != null){
			item.ks = par.ks;
		} else {
			item.ks = new Parameter[]{new Parameter(0.0), new Parameter(0.0)};
		}
		item.tag = "A";
	}

	public String unit(int i){
		if (i == 0) return "A";
		return "kcal/mol/A2";
	}

	/**
	 * Energy is k * (r - r0)^2 for the atoms at ics[index] and ics[index+1], with no factor of one
	 * half. Example: r = 1.6, r0 = 1.5, k = 300 gives 300 * 0.01 = 3.0.
	 */
	public double addEnergy(MolecularInterface mol, double[] coords, int[] ics,
			int index, ForceFieldItem item) {
		int a1,a2;
		double x,y,z,deltaR,e;
		a1 = ics[index]; a2 = ics[index+1];
		x = coords[a1*3  ] - coords[a2*3  ];
		y = coords[a1*3+1] - coords[a2*3+1];
		z = coords[a1*3+2] - coords[a2*3+2];
		deltaR = Math.sqrt(x*x+y*y+z*z) - item.ks[0].value;
		e = item.ks[1].value * deltaR * deltaR;
		return e;
	}
	
}
