/*
 * Computes a torsion energy as a sum of cosine terms. Parameters are stored in groups of three:
 * phase in rad, force constant in kcal/mol and unitless multiplicity.
 */
package ff;

import mol.MolecularInterface;

import sim.EnergyFunction;

import tool.Geometry;

class FunctionTCOSP extends FunctionTorsion implements EnergyFunction {

	public void estimate(ForceFieldItem item) {
		// Uses the torsion parameters AutoParMaker finds for these atom types; otherwise it uses
		// one zeroed group of three. The found array is assigned as is, not copied.
		ForceFieldItem par = AutoParMaker.getInstance().getTorsionPar(item.atoms);
		if(par!=null) {
			item.ks = par.ks;
		} else {
			item.ks = new Parameter[]{new Parameter(0.0), new Parameter(0.0), new Parameter(0.0)};
		}
		item.tag = "A";
	}
	public String unit(int i) {
		switch(i%3) {
		case 0: return "rad";
		case 1: return "kcal/mol";
		default: return "";
		}
	}
	public double addEnergy(MolecularInterface mol, double[] coords, int[] ics, int index, ForceFieldItem k) {
		// ics holds four atom indices starting at index, and coords is a flat x,y,z array, so atom
		// a sits at a*3.
		int a1 = ics[index+0];
		int a2 = ics[index+1];
		int a3 = ics[index+2];
		int a4 = ics[index+3];
		double[] x1 = new double[]{coords[a1*3+0], coords[a1*3+1], coords[a1*3+2]};
		double[] x2 = new double[]{coords[a2*3+0], coords[a2*3+1], coords[a2*3+2]};
		double[] x3 = new double[]{coords[a3*3+0], coords[a3*3+1], coords[a3*3+2]};
		double[] x4 = new double[]{coords[a4*3+0], coords[a4*3+1], coords[a4*3+2]};
		double phi = Geometry.compuTors(x1,x2,x3,x4);
		double e = 0.0;
		// Each group adds k*(1+cos(n*phi-phi0)). For example, k=2, n=3, phi0=0 and phi=0 give
		// 2*(1+1)=4.
		for(int i=0; i<k.size(); i+=3) {
			double ke = k.get(i+1);
			double n = k.get(i+2);
			double phi0 = k.get(i+0);
			e += ke*(1 + Math.cos(n*phi - phi0));
		}
		return e;
	}
}
