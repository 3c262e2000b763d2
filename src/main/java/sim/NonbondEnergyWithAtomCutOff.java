/*
 * Computes nonbonded pair energy in two slots: the force field's pair term in slot 0 and a Coulomb
 * term from partial charges in slot 1. Pairs come from ics two atom indices at a time. Each pair's
 * separation and distance are passed to the pair function, so it does not recompute them. Each
 * term has its own distance cutoff.
 */
package sim;

import ff.ForceField;

import mol.MolecularInterface;

/**
 *   NonbondEnergyWithAtomCutOff uses plain atom based cutoffs for radius from a given atom.
 */

public class NonbondEnergyWithAtomCutOff extends BasicEnergy {

    public NonbondEnergyWithAtomCutOff(MolecularInterface mol, int[] ics, String icsName, ForceField ff, int term, double cutVDW, double cutE) {
        super(mol, ics, icsName, ff, term);
        this.cutVDW = cutVDW;
        this.cutE = cutE;
        // The larger cutoff drives the prefilter below; e.g. cutVDW 8 and cutE 12 give 12.
        this.cutMax = (cutVDW > cutE) ? cutVDW : cutE;
    }

    public NonbondEnergyWithAtomCutOff(MolecularInterface mol, ForceField ff, int term, double cutVDW, double cutE) {
        super(mol, ff, term);
        this.cutVDW = cutVDW;
        this.cutE = cutE;
        this.cutMax = (cutVDW > cutE) ? cutVDW : cutE;
    }

    public double addEnergy(MolecularInterface mol, double coords[], ForceField ff, double energies[], int iEnergy) {
        // The stored function must implement AtomPairEnergyFunction, or this cast throws
        // ClassCastException.
        AtomPairEnergyFunction func = (AtomPairEnergyFunction)this.func;
        double eNonbond = 0.;
        double eCoulomb = 0.;
        for(int i=0, j=0; i<ics.length; i+=2, j++){
            int a1 = ics[i];
            int a2 = ics[i+1];
            double dx = coords[a1*3+0] - coords[a2*3+0];
            double dy = coords[a1*3+1] - coords[a2*3+1];
            double dz = coords[a1*3+2] - coords[a2*3+2];
            // Cheap check before the square root; the exact rr tests against each cutoff follow.
            if ( dx < cutMax && dy < cutMax && dz < cutMax ) {
                double rr  =  Math.sqrt(dx*dx + dy*dy + dz*dz);
                // Add VDW energy
                if ( kIndex[j] != -1 && rr < cutVDW )
                    eNonbond  +=  func.addEnergy(mol, dx, dy, dz, rr, ics, i, ff.get(kIndex[j]));

                // Add Columb energy
                if ( rr < cutE ) {
                    // q1*q2/rr scaled by eFactor uses no force field item, so pairs with kIndex -1
                    // still add Coulomb energy.
                    eCoulomb += eFactor * mol.getAtom(a1).partialCharge
                                       * mol.getAtom(a2).partialCharge / rr;
                }
            }
        }
        energies[iEnergy + 0] += eNonbond;
        energies[iEnergy + 1] += eCoulomb;

        return eNonbond + eCoulomb;
    }

    public String getName(int i) {
        if( i == 0 )
            return name;
        else
            return "Columb" + name.substring(name.indexOf("/"));
    }

    public int rank(){
        return 2;
    }

    protected double  cutVDW;
    protected double  cutE;
    protected double  cutMax;
    private final double  eFactor  =  1.;
}
