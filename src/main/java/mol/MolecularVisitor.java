package mol;

/**
 * This class defines simple methods that can be used to iterate over a {@link
 * MolecularInterface}. Throwing the visitor terminates the visiting.
 */
public class MolecularVisitor extends Throwable {
  /**
   * Throwable is Serializable, so a version id is declared. The class extends Throwable so that a
   * visitor can throw itself to end a traversal.
   */
  private static final long serialVersionUID = 6315594512806047833L;

  /**
   * Per-atom states kept in the flags array passed to a traversal. RingFinder marks an atom
   * BLACK_FLAG beforehand so the traversal treats it as already finished.
   */
  public static final int WHITE_FLAG = 0;
  public static final int GRAY_FLAG = 1;
  public static final int BLACK_FLAG = 2;

  /**
   * This method is called before the visiting.
   *
   * @param vRoot the root of current visiting tree.
   * @throws MolecularVisitor terminate the visiting.
   */
  void start(MolecularInterface mol, Atom vRoot) throws MolecularVisitor {}

  /**
   * This method is called before a component has been visited.
   *
   * @param vFound the atom to find.
   * @param vFrom the upper stream entry node of finding tree.
   * @throws MolecularVisitor stop to visit <code>vFound</code> and its sub-tree.
   */
  void find(MolecularInterface mol, Atom vFound, Atom vFrom) throws MolecularVisitor {}

  /**
   * This method is called after a component has been visited.
   *
   * @param vFound the atom has been found.
   * @param vFrom the upper stream entry node of finding tree.
   * @throws MolecularVisitor stop to visit <code>vBack</code> and its back-tree.
   */
  void back(MolecularInterface mol, Atom vFound, Atom vFrom) throws MolecularVisitor {}

  /**
   * This method is called after the visiting.
   *
   * @param vRoot the root of current visiting tree.
   * @throws MolecularVisitor terminate the visiting.
   */
  void finish(MolecularInterface mol, Atom vRoot) throws MolecularVisitor {}
}
