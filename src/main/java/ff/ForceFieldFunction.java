package ff;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

import mol.MolecularInterface;

import tool.ErrorMessage;

/**
 * this should not be instantiated
 *
 */

public abstract class ForceFieldFunction {

  abstract public int rank();

  abstract public int getInnerCoordTerm();

  /**
   * get all force field items
   * 
   * @param term
   * @param mol
   * @return
   */
  public ForceFieldItem[] getItems(int term, MolecularInterface mol) {
    // The TreeSet drops items with equal term and atom types, so each combination appears once, in
    // compareTo order.
    TreeSet<ForceFieldItem> set = new TreeSet<ForceFieldItem>();

    // 0. get all inner coordinate
    int icTerm = this.getInnerCoordTerm();
    int[] ics = InnerCoordManager.getInstance().getFunction(icTerm).setup(mol);

    // 1. find all possible atom types
    int r = rank();
    // ics holds consecutive groups of rank() atom indices, one per inner coordinate; its length
    // must be a multiple of rank() or ics[i + j] runs past the end.
    for (int i = 0; i < ics.length;) {
      String[] atoms = new String[r];
      for (int j = 0; j < r; j++)
        atoms[j] = mol.getAtom(ics[i + j]).getType();
      ForceFieldItem item = new ForceFieldItem(term, atoms);
      set.add(item);

      i += r;
    }

    // 2. get result items
    ForceFieldItem[] result = new ForceFieldItem[set.size()];
    Iterator<ForceFieldItem> it = set.iterator();
    for (int i = 0; i < result.length; i++)
      result[i] = it.next();

    return result;
  }

  /**
   * set some values and improve some values of the item
   * 
   * @param item
   */
  abstract public void estimate(ForceFieldItem item);

  /**
   * get the unit of the parameter at the index
   * 
   * @param index
   * @return
   */
  public abstract String unit(int index);

  /**
   * Returns how many errors were added; an empty atom list and an empty parameter list each count
   * one.
   */
  public int check(ForceFieldItem item, ArrayList<Exception> error) {
    int result = 0;
    if (item.atoms.length == 0) {
      error.add(new ErrorMessage("No atom type in force field item " + item.toString()));
      result++;
    }
    if (item.ks.length == 0) {
      error.add(new ErrorMessage("No parameter in force field item " + item.toString()));
      result++;
    }

    return result;
  }

  /**
   * sort the atom types (and the matching inner coordinates) into a canonical order
   */
  abstract public void sort(String[] types, int[] ics);

  public void sort(String[] types, int[] ics, int index) {
    int r = this.rank();
    int[] icscopy = new int[r];
    for (int i = 0; i < r; i++)
      icscopy[i] = ics[index + i];

    // The abstract sort works on whole arrays, so the rank() slice at index is copied out, sorted
    // and written back.
    sort(types, icscopy);

    for (int i = 0; i < r; i++)
      ics[i + index] = icscopy[i];
  }

  public void sort(MolecularInterface mol, int[] ics, int index) {
    int r = this.rank();
    String[] atomtypes = new String[r];
    int[] icscopy = new int[r];
    for (int i = 0; i < r; i++) {
      icscopy[i] = ics[index + i];
      atomtypes[i] = mol.getAtom(icscopy[i]).getType();
    }

    sort(atomtypes, icscopy);

    for (int i = 0; i < r; i++)
      ics[i + index] = icscopy[i];
  }

  /**
   * the default implementation is to sort the atom types; it can be overridden by subclass in order to change the types directly
   * 
   * @param atomTypes
   */
  public void uniform(String[] atomTypes) {
    // The zero-filled index array only gives sort a partner of matching length; only the reordered
    // types are kept.
    int[] icscopy = new int[atomTypes.length];
    sort(atomTypes, icscopy);
  }

  /**
   * for the items
   */
  public void uniform(ForceFieldItem item) {
    if (item.atoms.length > 0)
      uniform(item.atoms);
  }
}
