package mol;

/**
 * A limited read-only molecule interface.
 *
 * <p>This interface defines some basic operations for a topological connection graph. The main
 * purpose is to provide input parameters for processing functions in {@link MolecularAlgorithm}
 * class.
 *
 * <p>If you want to write your own class that implements this interface for a more complicated
 * version, {@link MolecularModel} might be a better option.
 */
public interface MolecularInterface {

  /**
   * Number of atoms; valid atom indices run from 0 to this count minus one.
   */
  public int countAtoms();

  public int countBonds();

  /** @param i 0 &lt;= i &lt; {@link #countAtoms()} */
  public Atom getAtom(int i);

  /** @param i 0 &lt;= i &lt; {@link #countBonds()} */
  public Bond getBond(int i);

  /**
   * The bond linking a1 and a2 directly.
   */
  public Bond getBond(Atom a1, Atom a2);

  /**
   * Number of neighbors of a; bounds the index passed to getNeighborAtom and getNeighborBond.
   */
  public int degree(Atom a);

  /**
   * @param i the index of an atom neighbor (0 &lt;= i &lt; {@link #degree(Atom)}).
   * @return the ith neighbor of the atom a.
   */
  public Atom getNeighborAtom(Atom a, int i);

  /**
   * @param i the index of a bond that links to an neighbor atom (0 &lt;= i &lt; {@link
   *     #degree(Atom)}).
   * @return the ith bond of the atom a.
   */
  public Bond getNeighborBond(Atom a, int i);

  /**
   * Position of a, used by callers as an index into arrays of countAtoms() length.
   */
  public int indexOf(Atom a);

  /**
   * Position of b, used by callers as an index into arrays of countBonds() length.
   */
  public int indexOf(Bond b);
}
