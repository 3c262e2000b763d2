package sim;

import ff.ForceField;
import ff.ForceFieldFunction;
import ff.ForceFieldManager;
import ff.InnerCoordFunction;
import ff.InnerCoordManager;

import mol.MolecularInterface;

/**
 * just add the energy from one function
 */

public class BasicEnergy extends Energy {

    /*
     *   Setup the BasicEnergy to perform energy calculations on all the Energy of 'term'
     *   that fits for the inner coordinates 'ics'.
     */
    public BasicEnergy(MolecularInterface mol, int[] ics, String icsName, ForceField ff, int term ) {
        setup(mol, ics, ff, term, icsName);
    }

    /*
     *   Setup the BasicEnergy to perform energy calculations on all the Energy of 'term'
     *   over all the the valid inner coordinates for that Energy.
     */
    public BasicEnergy(MolecularInterface mol, ForceField ff, int term ) {
        // Get the force field function
        ForceFieldFunction func = ForceFieldManager.getInstance().getFunction(term);

        // Get the corresponding inner coordinate function
        InnerCoordFunction icFunc = InnerCoordManager.getInstance().getFunction(func.getInnerCoordTerm());

        // Get the name of the inner coordinate function
        String icsName = InnerCoordManager.getInstance().getName(func.getInnerCoordTerm());

        // Setup all the inner coords for this given molecule and function
        int[] ics = icFunc.setup(mol);

        // Setup the energy function properly given the inner coords
        setup(mol, ics, ff, term, icsName);
    }

    public double addEnergy(MolecularInterface mol, double[] coords, ForceField ff, double[] energies, int iEnergy) {
        double  result  =  0.;
        // i steps through ics by rank r, one inner coordinate per step; j is that coordinate's
        // slot in kIndex.
        for(int i=0, j=0; i<ics.length; i+=r, j++){
            // An inner coordinate whose kIndex is -1 is skipped and adds no energy.
            if ( kIndex[j] != -1 ) {
                result += func.addEnergy(mol, coords, ics, i, ff.get(kIndex[j]));
            }
        }
        // This adds into the caller's slot rather than overwriting it, so repeated calls
        // accumulate.
        energies[iEnergy] += result;
        return result;
    }

    /**
     * There is only one energy, so the index is ignored.
     */
    public String getName(int i){
        return name;
    }

    public int rank(){
        return 1;
    }

    private void setup(MolecularInterface mol, int[] ics, ForceField ff, int term, String icsName){
        ForceFieldFunction func = ForceFieldManager.getInstance().getFunction(term);

        // Every term set up here must have a function that implements EnergyFunction, or this cast
        // throws ClassCastException.
        this.func = (EnergyFunction)func;

        r = func.rank();
        this.ics = ics;
        // ics holds r atom indices per inner coordinate, so its length must be a multiple of r.
        // For example, 12 entries of rank 3 give 4 kIndex slots.
        kIndex = new int[ics.length / r];

        for(int i=0, j=0; i<ics.length; i+=r, j++){
            kIndex[j] = ff.indexOf(term, mol, ics, i);
        }

        // specify this energy with the function name and the inner loop coord names
        name = ForceFieldManager.getInstance().getName(term) + "/" + icsName;
    }

    protected int r;
    protected int[] ics;
    protected int[] kIndex;
    protected EnergyFunction func;
    protected String name;
}
