/*
 * Walks a spanning tree as a visitor. On the first back step where vFound is not the source of
 * vFrom, it gathers the bonds of the loop closed there and stops the walk by throwing itself.
 * getResult wraps the gathered bonds in a StaticMolecule, or returns null if there are none.
 */
package mol;

import java.util.ArrayList;

/**
 * This class is a largest ring finder.
 */
class RingCandidateFinder extends SpanTreeVisitor {

  RingCandidateFinder(MolecularInterface mol) {
    this.mol = mol;
  }
  
  public void back(MolecularInterface mol, Atom vFound, Atom vFrom) throws MolecularVisitor {
    super.back(mol, vFound, vFrom);
    if (this.getSource(vFrom) != vFound) {
      this.addResult(vFound, vFrom);
      throw this;
    }
  }

  /**
   * Follows getSource links from vFrom until it reaches vStart and adds each bond once. It stops
   * early at a bond it already holds, and adds the closing bond to vStart only if the walk got
   * that far.
   */
  private void addResult(Atom vFound, Atom vFrom) {
    Atom vStart = vFound;
    while(vFrom != vStart) {
      Bond b = mol.getBond(vFound, vFrom);
      if (result.indexOf(b) != -1) {
        break;
      }
      result.add(b);
      vFound = vFrom;
      vFrom = this.getSource(vFrom);
    }
    if (vFrom == vStart) {
      Bond b = mol.getBond(vFound, vFrom);
      if (result.indexOf(b) == -1) {
        result.add(b);
      }
    }
  }

  public StaticMolecule getResult() {
    if (result.size() > 0) {
      return new StaticMolecule(result.iterator());
    }
    return null;
  }

  private MolecularInterface mol;
  private ArrayList<Bond> result = new ArrayList<Bond>();
}
