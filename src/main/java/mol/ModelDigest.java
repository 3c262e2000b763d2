/*
 * Holds SMILES strings and integer id and type arrays for a model.
 */
package mol;

public class ModelDigest {

    private String[] smiles;
    private int[] ids;
    private int[] types;

    public ModelDigest(MolecularModel mol1) {
    }

}
