package mol;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * A more complicated read-only molecule interface.
 */
public interface MolecularModel extends MolecularInterface {

  public String getName();

  public void setName(String name);

  /**
   * Periodic boundary conditions.
   */
  public PBC getPBC();
  
  /**
   * Check if the model has sub-set lists or not.
   */
  public boolean hasSubset();

  /**
   * Subset lists by name; check hasSubset() before relying on them.
   */
  public HashMap<String,List> getSubsetList();

  /**
   * Check if the model has sort atom or bond lists or not.
   */
  public boolean hasSortAtomBond();

  /**
   * Check hasSortAtomBond() before relying on this list.
   */
  public List<Vector<Integer>> getKindsOfMolList();

}
