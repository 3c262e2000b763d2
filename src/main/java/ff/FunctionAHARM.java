/*
 * Harmonic angle term whose parameters are a rest angle in radians and a force constant. They are
 * estimated through AutoParMaker for the atom types, with zeros when it has no match.
 */
package ff;

import mol.MolecularInterface;

import sim.EnergyFunction;

class FunctionAHARM extends FunctionAngle implements EnergyFunction {

	public void estimate(ForceFieldItem item){
		ForceFieldItem par = AutoParMaker.getInstance().getAnglePar(item.atoms);
		if (par != null){
			// The item shares the estimate's Parameter array rather than a copy.
			item.ks = par.ks;
		} else {
			item.ks = new Parameter[]{new Parameter(0.0), new Parameter(0.0)};
		}
		item.tag = "A";
	}

	public String unit(int i){
		if (i == 0) return "rad";
		return "kcal/mol*rad2";
	}

	/**
	 * Energy is k times the squared deviation of the angle at the middle atom a2 from the rest
	 * angle, with no factor of one half. ics holds atom indices starting at index, and coords
	 * holds x, y, z per atom. Example: angle 1.95, rest 1.91, k 100 gives 100 * 0.04^2 = 0.16.
	 */
	public double addEnergy(MolecularInterface mol, double[] coords,
			int[] ics, int index, ForceFieldItem item) {
		int a1 = ics[index], a2 = ics[index+1], a3 = ics[index+2];
		double dx1 = coords[a1*3+0] - coords[a2*3+0];
		double dx2 = coords[a3*3+0] - coords[a2*3+0];
		double dy1 = coords[a1*3+1] - coords[a2*3+1];
		double dy2 = coords[a3*3+1] - coords[a2*3+1];
		double dz1 = coords[a1*3+2] - coords[a2*3+2];
		double dz2 = coords[a3*3+2] - coords[a2*3+2];
		double r1 = Math.sqrt(dx1*dx1+dy1*dy1+dz1*dz1);
		double r2 = Math.sqrt(dx2*dx2+dy2*dy2+dz2*dz2);
		double dot12 = dx1*dx2+dy1*dy2+dz1*dz2;
		double angle = Math.acos(dot12/r1/r2);
		double deltaA = angle - item.get(0);
		return item.get(1) * deltaA * deltaA;
	}
	
}
