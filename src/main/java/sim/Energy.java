package sim;

import ff.ForceField;

import mol.MolecularInterface;

/**
 * the interface of an energy function common to all force field
 * and all molecule types.
 */

public abstract class Energy {

    /*
    *   Return the total sum energy over the whole molecule
    */

    public double addEnergy(MolecularInterface mol, double[] coords, ForceField ff){
        // The scratch array is sized to rank(), so the per-term breakdown is thrown away and only
        // the total is returned.
        double[] e = new double[rank()];
        return addEnergy(mol, coords, ff, e, 0);
    }

    /*
    * add the sum energy over the whole molecule
    * into energies[iEnergy...iEnergy+rank()-1] as configured by atom coords;
    * return the total sum energy over the whole molecule
    */

    public abstract double addEnergy(
            MolecularInterface mol,
            double[] coords,
            ForceField ff,
            double[] energies,
            int iEnergy);

    /**
     * This is the number of energy slots the term writes from iEnergy on; getName accepts 0 to
     * rank()-1.
     */
    public abstract int rank();

    /*
    * get name of a specific (iEnergy) energy
    */
    public abstract String getName(int iEnergy);
}
