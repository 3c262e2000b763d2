package sim;

import ff.ForceFieldItem;

import mol.MolecularInterface;

/**
 *   EnergyFunction wraps-around the
 *   interface of an energy function common to all force field
 *   and all molecule types.
 */

public interface EnergyFunction {

    /**
    * return energy, given atom coords mol, inner coords array, and parameters,
    * ics should have rank() atom indices so we know what atoms to get coords
    * for and what parameters to use
    */

    public double addEnergy(MolecularInterface mol, double coords[], int ics[], int i, ForceFieldItem p);
}
