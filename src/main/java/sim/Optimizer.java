package sim;

import ff.ForceField;

import mol.MolecularInterface;

import tool.ErrorMessage;

/**
 *  the optimizer accepts an energy function & an inner coordinate function,
 *  and minimize energy by manipulating the atoms of a molecule
 */

public abstract class Optimizer {

    /**
    *       Minimize energy by moving some of the atoms of mol as specified
    *       by inner coords into which to use into minimization.
    *   @param  coords  :   Current configuration of molecule
    *   @param  energy  :   function that calculate any of potential energy given same
    *                       configuration
    *   @param  ff:         The force field used to parameterize the energy function
    */
    public abstract double optimize(MolecularInterface mol, double coords[], Energy energy, ForceField ff) throws ErrorMessage;


    /*
    ***
    *       Default method for optimize using a default combination of all
    *       energy terms being optimized. The optimized coords are combined into mol.
    */
    public double optimize(MolecularInterface mol, ForceField ff) throws ErrorMessage {
        // The working copy is taken before the energy is built, so the catch block always has
        // coordinates to write back.
        double coords[] = getAllCoords(mol);
        try {
            Energy energy = EnergyFactory.getInstance().createDefaultEnergy(mol, ff);
            // The abstract optimize changes coords in place; mol is left alone until the
            // write-back below.
            double result = optimize(mol, coords, energy, ff);

            // set new (optimized) coords to mol
            for (int i=0; i < coords.length/3; i++){
                // Atoms are written back by index, which assumes countAtoms has not changed since
                // getAllCoords.
                mol.getAtom(i).x[0] = coords[i*3+0];
                mol.getAtom(i).x[1] = coords[i*3+1];
                mol.getAtom(i).x[2] = coords[i*3+2];
            }

            return result;

        } catch (ErrorMessage e) {

            // set new (optimized) coords to mol even if fail to optimize and return error
            for (int i=0; i < coords.length/3; i++){
                // Whatever coords holds on failure is written back, including partial progress. If
                // createDefaultEnergy itself fails, the unchanged copy is written.
                mol.getAtom(i).x[0] = coords[i*3+0];
                mol.getAtom(i).x[1] = coords[i*3+1];
                mol.getAtom(i).x[2] = coords[i*3+2];
            }

            // re-throw the error
            throw e;
        }
    }

    /*
    ***
    *       Generalized optimize method for optimize using the default force field determined
    *       by the toolkit. At this time, we will estimate OPLS as the default
    *       force field
    */
    public double optimize(MolecularInterface mol) throws ErrorMessage {

        ForceField ff = ForceField.estimate("OPLS", mol);

        ff.combine();

        return optimize(mol, ff);
    }

    /****
    *       Add noise by option.
    */
    public static void addNoise(MolecularInterface mol, double noise)
    {
        for(int i=0; i<mol.countAtoms(); i++ )
            for(int j=0; j<3 ; j++ )
                mol.getAtom(i).x[j] += (Math.random()-.5)*2.*noise;
    }

    public static double[] getAllCoords(MolecularInterface mol){
        int n = mol.countAtoms();
        // The array is flat, with x, y, z per atom: atom i occupies i*3 to i*3+2, the layout the
        // energy terms index.
        double[] result = new double[n*3];
        for (int i=0; i < n; i++){
            result[i*3] = mol.getAtom(i).x[0];
            result[i*3+1] = mol.getAtom(i).x[1];
            result[i*3+2] = mol.getAtom(i).x[2];
        }
        return result;
    }
}
