/*
 * Defines the contract for an inner-coordinate type. size() gives the count of coordinates, rank()
 * the atoms per coordinate, and setup() a flat array of size*rank atom indices. The static helpers
 * look up the singleton InnerCoordManager function for a term constant and delegate size or setup
 * to it. The out-of-plane helpers use IC_FORK0 and IC_FORK1. The bond-path tests read connectivity
 * directly from the molecule.
 */
package ff;

import java.util.Arrays;

import mol.Atom;
import mol.MolecularInterface;

public abstract class InnerCoordFunction {
	public abstract int size(MolecularInterface mol);
	public abstract int rank();
	public abstract int[] setup(MolecularInterface mol);
	
	
	public static int countAtoms(MolecularInterface mol) {
		return InnerCoordManager.getInstance().getFunction(InnerCoordManager.IC_ATOM).size(mol);
	}
	
	public static int countBonds(MolecularInterface mol) {
		return InnerCoordManager.getInstance().getFunction(InnerCoordManager.IC_BOND).size(mol);
	}
	
	public static int countAngles(MolecularInterface mol) {
		return InnerCoordManager.getInstance().getFunction(InnerCoordManager.IC_ANGLE).size(mol);
	}
	
	public static int countTorsions(MolecularInterface mol) {
		return InnerCoordManager.getInstance().getFunction(InnerCoordManager.IC_TORSION).size(mol);
	}
	public static int countOOPAs(MolecularInterface mol) {
		return InnerCoordManager.getInstance().getFunction(InnerCoordManager.IC_FORK0).size(mol);
	}
	

	public static boolean hasBond(MolecularInterface mol, Atom a1, Atom a2) {
		if(mol.getBond(a1,a2)!=null) return true;
		return false;
	}

	/**
	 * True when a2 is bonded to some neighbour of a1, which means the two atoms can end an angle.
	 */
	public static boolean hasAngle(MolecularInterface mol, Atom a1, Atom a2) {
		int n = mol.degree(a1);
		for(int i=0; i<n; i++) {
			Atom a3 = mol.getNeighborAtom(a1, i);
			if(mol.getBond(a2,a3)!=null) return true;
		}
		return false;
	}
	/**
	 * True when some neighbour of a1 is bonded to some neighbour of a2, which means the two atoms
	 * can end a torsion.
	 */
	public static boolean hasTorsion(MolecularInterface mol, Atom a1, Atom a2) {
		int n1 = mol.degree(a1);
		for(int i=0; i<n1; i++) {
			Atom a3 = mol.getNeighborAtom(a1, i);
			int n2 = mol.degree(a2);
			for(int j=0; j<n2; j++) {
				Atom a4 = mol.getNeighborAtom(a2, j);
				if(mol.getBond(a3,a4)!=null) return true;
			}
		}
		return false;
	}
	
	
	
	
	public static int[] setupAtoms(MolecularInterface mol) {
		return InnerCoordManager.getInstance().getFunction(InnerCoordManager.IC_ATOM).setup(mol);
	}
	public static int[] setupBond(MolecularInterface mol) {
		return InnerCoordManager.getInstance().getFunction(InnerCoordManager.IC_BOND).setup(mol);
	}
	public static int[] setupAngle(MolecularInterface mol) {
		return InnerCoordManager.getInstance().getFunction(InnerCoordManager.IC_ANGLE).setup(mol);
	}

	public static int[] setupTorsion(MolecularInterface mol) {
		return InnerCoordManager.getInstance().getFunction(InnerCoordManager.IC_TORSION).setup(mol);
	}
	
	public static int[] setupOOPA1(MolecularInterface mol) {
		return InnerCoordManager.getInstance().getFunction(InnerCoordManager.IC_FORK0).setup(mol);
	}
	
	public static int[] setupOOPA2(MolecularInterface mol) {
		return InnerCoordManager.getInstance().getFunction(InnerCoordManager.IC_FORK1).setup(mol);
	}
	
	
	
	// sorts the packed atom pairs, drops repeats and unpacks them into index pairs
	protected static int[] removeDuplicate(int[] coords, int n) {
		// Only the first n entries are sorted and compacted. Entries beyond n are ignored.
		Arrays.sort(coords, 0, n);
		int i = 0;
		int j = 0;
		// Copies each run's first value down to slot i and skips its repeats, so 5,5,7 becomes 5,7
		// with n=2.
		while(j<n) {
			coords[i] = coords[j];
			for(j++; j<n && coords[j]==coords[j-1]; j++);
			i++;
		}
		n = i;
		// Unpacks each value into high and low 16 bits: 65539 gives the pair 1,3.
		int[] result = new int[n*2];
		for(i=0; i<n; i++) {
			result[i*2+0] = (coords[i]>>16)&0xffff;
			result[i*2+1] = coords[i]&0xffff;
		}
		return result;
	}
	
}
