/*
 * Combines several Energy objects into one, laying their results end to end in a single energies
 * array. Each member owns rank() consecutive slots, so addEnergy and getName walk the list in
 * insertion order, summing ranks to find each member's offset.
 */
package sim;

import ff.ForceField;

import java.util.ArrayList;

import mol.MolecularInterface;

/**
 * the set of all types of energy combined together
 */

public class EnergySet extends Energy {

    public double addEnergy(MolecularInterface mol, double coords[], ForceField ff, double energies[], int iEnergy) {
        double result = 0.;
        for (int i=0; i < mEnergies.size(); i++){
            Energy ei = (Energy)mEnergies.get(i);
            int ii = ei.rank();
            result += ei.addEnergy(mol, coords, ff, energies, iEnergy);
            // Move past this member's slots; e.g. ranks 1 then 2 write slots iEnergy, then
            // iEnergy+1 and iEnergy+2.
            iEnergy += ii;
        }
        return result;
    }

    public String getName(int i){
        int result = 0;
        for (int k=0; k < mEnergies.size(); k++){
            Energy ek = (Energy)mEnergies.get(k);
            int kk = ek.rank();
            // With ranks 2 then 1, i=2 fails 2<2, result becomes 2, and the second member is asked
            // for local index 0.
            if (i < result+kk){
                return ek.getName(i-result);
            }
            result += kk;
        }
        // Reached when i is at or beyond the total rank.
        throw new IndexOutOfBoundsException("The index " + i + " is out of bounds");
    }

    public int rank(){
        int result = 0;
        for (int i=0; i < mEnergies.size(); i++){
            Energy ei = (Energy)mEnergies.get(i);
            result += ei.rank();
        }
        return result;
    }

    public void add(Energy e){
        mEnergies.add(e);
    }

    public void remove(Energy e){
        mEnergies.remove(e);
    }

    private ArrayList mEnergies = new ArrayList();
}
