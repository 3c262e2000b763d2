/*
 * Finds small rings by running a breadth-first visitor from one end of a bond. The visitor throws
 * itself when it reaches the other end by a different route, and the ring's atoms are rebuilt
 * through getSource links. A search that reaches maxRank steps returns no ring. The static helpers
 * use this search: they prune bonds that lead to dead ends, give each bond and atom the size of
 * its smallest ring, group rings into connected blocks, and keep blocks or single rings whose
 * pi-electron count is 2 modulo 4.
 */
package mol;

import java.util.ArrayList;

/**
 * This class is a minimum ring finder.
 */
public class RingFinder extends SpanTreeVisitor {
  private RingFinder(MolecularInterface mol, Atom a1, Atom a2, int maxRank) {
    super();
    this.source = a1;
    this.target = a2;
    this.result = null;
    this.maxRank = maxRank;
    this.depth = new int[mol.countAtoms()];
    depth[mol.indexOf(a1)] = depth[mol.indexOf(a2)] = 0;
  }

  /**
   * depth counts steps from the start atom. Finding any atom at maxRank steps throws, and because
   * result is still null, findMinRing then returns null.
   */
  public void find(MolecularInterface mol, Atom vFind, Atom vFrom) throws MolecularVisitor {
    super.find(mol, vFind, vFrom);
    int iFrom = mol.indexOf(vFrom);
    int iFind = mol.indexOf(vFind);
    depth[iFind] = depth[iFrom] + 1;
    if(depth[iFind] >= maxRank){
      throw this;
    }
  }
  
  /**
   * Stops the walk only when the target is reached from some atom other than the source, so the
   * direct bond between the two never counts as a ring.
   */
  public void back(MolecularInterface mol, Atom vFound, Atom vFrom) throws MolecularVisitor {
    super.back(mol, vFound, vFrom);
    if (target == vFound && vFrom != source) {
      this.result = vFrom;
      throw this;
    }
  }

  /**
   * The list runs target, the recorded atom, its getSource chain, and then source, so its size
   * equals the ring size.
   */
  public ArrayList<Atom> getResult(MolecularInterface mol) {
    if (result != null) {
      ArrayList<Atom> atoms = new ArrayList<Atom>();
      atoms.add(target);
      for (Atom i = result; i != source; i = this.getSource(i)) {
        atoms.add(i);
      }
      atoms.add(source);
      return atoms;
    }
    return null;
  }

  /**
   * Once a ring is found, all of its bonds are flagged, so later bonds on it are not searched
   * again. For naphthalene, the first bond gives one six-membered ring, the shared bond is
   * flagged, and the next unflagged bond gives the other one.
   */
  public static ArrayList<StaticMolecule> getSingleRings(MolecularInterface mol, int maxRank) {
    StaticMolecule candidate = getRingCandidate(mol);
    ArrayList<StaticMolecule> result = new ArrayList<StaticMolecule>();
    int nBonds = candidate.countBonds();
    boolean[] flags = new boolean[nBonds];
    for (int i = 0; i < nBonds; i++) {
      if(!flags[i]){
        ArrayList<Atom> atoms = findMinRing(candidate,candidate.getBond(i), maxRank);
        if(atoms == null || atoms.isEmpty()){
          flags[i] = true;
        }else{
          StaticMolecule ring = new StaticMolecule(candidate, atoms.iterator());
          for (int j = 0; j < ring.countBonds(); j++) {
            flags[candidate.indexOf(ring.getBond(j))] = true;
          }
          assert(flags[i]);
          result.add(ring);
        }
      }
    }
    return result;
  }

  /**
   * Get a minimum ring connect to a special bond.
   * 
   * @return the atoms of the ring, or null if none is found.
   */
  public static ArrayList<Atom> findMinRing(MolecularInterface mol, Bond b, int maxRank) {
    int[] flags = MolecularAlgorithm.setupFlags(mol);
    Atom a1 = b.getAtom(0);
    Atom a2 = b.getAtom(1);
    // The bond's second atom becomes the start and its first atom the target; the target is marked
    // BLACK_FLAG before bft begins from the start.
    RingFinder finder = new RingFinder(mol, a2, a1, maxRank);
    try {
      flags[mol.indexOf(a1)] = MolecularVisitor.BLACK_FLAG;
      MolecularAlgorithm.bft(mol, finder, flags, a2);
    }
    catch (MolecularVisitor result) {
      return finder.getResult(mol);
    }
    
    return null;
  }
  
  public static StaticMolecule getRingCandidate(MolecularInterface mol) {
    // The count starts one above the real bond count so that the loop runs at least once. Each
    // pass keeps only bonds whose two atoms both have degree above one, and passes repeat until
    // one removes nothing. A three-bond side chain therefore takes three passes to remove, plus a
    // final pass that changes nothing.
    int nBonds = mol.countBonds() + 1;
    StaticMolecule result = new StaticMolecule(mol);
    // Strip bonds with a terminal atom until nothing changes
    while (result.countBonds() < nBonds) {
      nBonds = result.countBonds();
      ArrayList<Bond> bonds = new ArrayList<Bond>();
      for (int i = 0; i < nBonds; i++) {
        Bond bondI = result.getBond(i);
        if (result.degree(result.getAtom(bondI, 0)) > 1
            && result.degree(result.getAtom(bondI, 1)) > 1) {
          bonds.add(bondI);
        }
      }
      result = new StaticMolecule(bonds.iterator());
    }
    return result;
  }

  /**
   * Find the blocks of bonds that come from a molecular that has ring(s).
   */
  public static ArrayList<StaticMolecule> findRingBlocks(MolecularInterface mol, int maxRank) {
    int[] ranks = getRingRankOfBonds(mol, maxRank);
    ArrayList<Bond> bonds = new ArrayList<Bond>();
    for(int i=0; i<ranks.length; i++){
      // Bonds with rank 0 (on no ring) and bonds ranked maxRank or more are left out before the
      // rest is split into connected parts.
      if(ranks[i]>0 && ranks[i]<maxRank){
        bonds.add(mol.getBond(i));
      }
    }
    return MolecularAlgorithm.getConnectedParts(new StaticMolecule(bonds.iterator()));
  }

  public static int[] getRingRankOfAtoms(MolecularInterface mol, int maxRank){
    int[] result = new int[mol.countAtoms()];
    int[] bondRanks = getRingRankOfBonds(mol, maxRank);
    for(int i=0; i<result.length; i++){
      Atom atomI = mol.getAtom(i);
      int degree = mol.degree(atomI);
      // An atom gets the smallest nonzero rank among its bonds, or 0 if it has none. For example,
      // bonds ranked 0, 5 and 6 give 5. Atoms of degree below two stay at 0.
      if(degree>=2){
        int rank = 0;
        for(int j=0; j<degree; j++){
          int idB = mol.indexOf(mol.getNeighborBond(atomI, j));
          if(rank==0){
            rank = bondRanks[idB];
          }else if(bondRanks[idB]!=0 && bondRanks[idB]<rank){
            rank = bondRanks[idB];
          }
        }
        result[i] = rank;
      }else{
        result[i] = 0;
      }
    }
    return result;
  }
  
  public static int[] getRingRankOfBonds(MolecularInterface mol, int maxRank) {
    int[] result = new int[mol.countBonds()];
    for(int i=0; i<result.length; i++){
      result[i] = 0;
    }
    StaticMolecule candidate = getRingCandidate(mol);
    if(candidate != null){
      // Each connected part is ranked on its own, so that separate rings keep their own sizes.
      ArrayList<StaticMolecule> parts = MolecularAlgorithm.getConnectedParts(candidate);
      for(int i = 0; i < parts.size(); i++){
      StaticMolecule partI = parts.get(i);
      // In a pruned connected part, equal atom and bond counts mean a single simple cycle, and
      // every bond gets the part's bond count even if that count reaches maxRank. Other parts are
      // searched bond by bond, and each bond's rank is mapped back to mol through indexOf.
      if (partI.countAtoms() != partI.countBonds()) {
        int nBonds = partI.countBonds();
        for(int j = 0; j<nBonds; j++){
          Bond b = partI.getBond(j);
          int id = mol.indexOf(b);
          ArrayList<Atom> atoms = findMinRing(partI, b, maxRank);
          if(atoms == null){
            result[id] = 0;        // Not on ring
          }else{
            result[id] = atoms.size();
          }
        }
      }else{
        // fill all 
        fillBondRank(mol, partI, result);
      }
      }
    }
    return result;
  }

  private static void fillBondRank(MolecularInterface mol, MolecularInterface candidate, int[] result){
    int nBonds = candidate.countBonds(); 
    for(int i=0; i<nBonds; i++){
      result[mol.indexOf(candidate.getBond(i))] = nBonds;
    }
  }
  
  /** Get all aromatic rings. */
  public static ArrayList<StaticMolecule> getAromaticRings(MolecularInterface mol) {
    StaticMolecule candidates = getAromaticRingCandidates(mol);
    ArrayList<StaticMolecule> blocks = findRingBlocks(candidates, 10);
    ArrayList<StaticMolecule> result = new ArrayList<StaticMolecule>();
    for(int i=0; i<blocks.size(); i++){
      StaticMolecule part = blocks.get(i); 
      // May be ring block or ring?
      int nPiE = countPiElectron(part);
      // A ring block is kept whole when its count is 2 modulo 4; naphthalene's 10 carbons give 10.
      // Otherwise, a block with more bonds than atoms is split into single rings, and each ring is
      // tested on its own.
      if((nPiE%4 == 2)){
        result.add(part);
        continue;
      }
      if(part.countAtoms() < part.countBonds()){
        ArrayList<StaticMolecule> rings = getSingleRings(part, 10);
        for(int j=0; j<rings.size(); j++){
          StaticMolecule ringJ = rings.get(j);
          nPiE = countPiElectron(ringJ);
          if(nPiE%4 == 2){
            result.add(ringJ);
          }
        }
      }
    }
    return result;
  }
  
  /** Get pi electron number in a specific ring.*/
  public static int countPiElectron(MolecularInterface ring){
    int result = 0;
    int formalCharge = 0;
    int nAtoms = ring.countAtoms();
    for (int i = 0; i < nAtoms; i++) {
      Atom atomI = ring.getAtom(i);
      formalCharge += atomI.formalCharge;
      // Carbon adds 1, and oxygen and sulfur add 2. Nitrogen's bond weights are 2, 4, 6 and 3 for
      // orders 1, 2, 3 and -2: a total of 6 adds 1, a total of 4 adds 2, and other totals add
      // nothing. The summed formal charge is then subtracted, so four carbons with a singly bonded
      // nitrogen give 4 + 2 = 6.
      if(atomI.number() == 6){
        result+=1;
      }else if(atomI.number() == 7){
        int degree = ring.degree(atomI);
        int totalOrder = 0;
        for(int j=0; j<degree; j++){
          Bond bond = ring.getNeighborBond(atomI,j);
          switch(bond.getOrder()){
          case 1: totalOrder+=2; break;
          case 2: totalOrder+=4; break;
          case 3: totalOrder+=6; break;
          case -2: totalOrder+=3; break;
          default: totalOrder +=0; break;
          }
        }
        if(totalOrder == 6){
          result+=1;
        }else if(totalOrder == 4){
          result+=2;
        }
      }else if(atomI.number() == 8
        || atomI.number() == 16
          ){
        result+=2;
      }
    }
    return result-formalCharge;
  }

  /** Repeatedly keep the atoms that may belong to an aromatic ring until nothing changes. */
  public static StaticMolecule getAromaticRingCandidates(MolecularInterface mol) {
    int nAtoms = mol.countAtoms() + 1;
    StaticMolecule result = new StaticMolecule(mol);
    while (result.countAtoms() < nAtoms) {
      nAtoms = result.countAtoms();
      ArrayList<Atom> atoms = new ArrayList<Atom>();
      for (int i = 0; i < nAtoms; i++) {
        Atom atomI = result.getAtom(i);
        int degree = result.degree(atomI);
        // Only atoms of degree two or three are kept. A carbon needs every bond of order 1, 2 or
        // -2, and either exactly one order-2 bond or at least one order -2 bond, unless it has a
        // formal charge. Nitrogen, oxygen and sulfur are kept without further checks.
        if(degree == 2 
          || degree == 3
            ){
          if(atomI.number() == 6){
            int b1 = 0;
            int b2 = 0;
            int b3 = 0;
            int b4 = 0;
            for(int j=0; j<degree; j++){
              Bond bondJ = result.getNeighborBond(atomI, j);
              switch(bondJ.getOrder()){
              case 1: b1++; break;
              case 2: b2++; break;
              case -2: b3++; break;
              default: b4++; break;
              }
            }
            if(b4 == 0 && (b2 ==1 || b3>0)){
              atoms.add(atomI);
            }else{
              if(atomI.formalCharge != 0){
                atoms.add(atomI);
              }
            }
          }else if(atomI.number() == 7
              || atomI.number() == 8
              || atomI.number() == 16
              ){
            atoms.add(atomI);
          }
        }
      }
      // The molecule is rebuilt from the kept atoms, and the loop repeats until a pass removes
      // none of them.
      result = new StaticMolecule(result, atoms.iterator());
    }
    return result;
  }

  private Atom source;
  private Atom target;
  private Atom result;
  private int maxRank;
  private int[] depth;
  private static final long serialVersionUID = 6334313057429718085L;
}
