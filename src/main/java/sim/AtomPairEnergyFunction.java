/*
 * Variant of EnergyFunction taking a precomputed pair separation (dx, dy, dz) and distance rr.
 */
package sim;

import ff.ForceFieldItem;

import mol.MolecularInterface;

public interface AtomPairEnergyFunction extends EnergyFunction {

    public double addEnergy(
        MolecularInterface mol,
        double dx, double dy, double dz, double rr,
        int[] ics, int i,
        ForceFieldItem item
    );
}
