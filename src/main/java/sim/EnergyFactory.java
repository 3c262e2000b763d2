package sim;

import ff.ForceField;
import ff.ForceFieldFunction;
import ff.ForceFieldManager;
import ff.FunctionNonbond;

import mol.MolecularInterface;

import tool.ErrorMessage;

/**
 *    Singleton factory to construct energies on the fly.
 *      Probably used most often will be the call to 'createDefaultEnergy()'
 */
public class EnergyFactory {
    private EnergyFactory(){}

    public static EnergyFactory getInstance() {
        return singleton;
    }

    /**
     *    Get back a fully functional and bonded combination of all the
     *    energies that make-up the given ForceField.
     */
    public Energy createDefaultEnergy(MolecularInterface mol, ForceField ff) throws ErrorMessage {
        // Using HUGE for both cutoffs lets every pair pass the distance tests, so in effect there
        // is no cutoff.
        return createEnergyWithAtomBasedCutOff(mol, ff, HUGE, HUGE);
    }

    /*
    *   Create the default energy set with VDW and Columb terms being cutoff beyond respective
    *   specified distances.
    */

    public Energy createEnergyWithAtomBasedCutOff(MolecularInterface mol, ForceField ff, double cutVDW, double cutCoulomb) throws ErrorMessage {
        int[] terms = ff.getAllTerms();
        EnergySet result = new EnergySet();

        for (int i=0; i < terms.length; i++){
            ForceFieldFunction func = ForceFieldManager.getInstance().getFunction(terms[i]);
            // A nonbond pair function is tested before the general EnergyFunction branch, which it
            // may also match. Terms that match neither branch are skipped silently.
            if (func instanceof FunctionNonbond && func instanceof AtomPairEnergyFunction)
                result.add(new NonbondEnergyWithAtomCutOff(mol, ff, terms[i], cutVDW, cutCoulomb));
            else if (func instanceof EnergyFunction)
                result.add(new BasicEnergy(mol, ff, terms[i]));
        }

        // check if at least there is one Energy in the force field
        if ( result.rank() > 0)
            return result;
        else
            throw new ErrorMessage("There is no Energy Terms in force field");
    }


    private static EnergyFactory singleton = new EnergyFactory();
    private final double HUGE = 1E50;
}
