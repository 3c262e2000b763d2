/*
 * Builds small molecules from chains of atom-type strings and, for a force field, picks such
 * molecules to cover its parameter items. createFragment parses each type into a center atom with
 * a list of wanted neighbors. It bonds consecutive centers by consuming one matching entry from
 * each side and turns leftover entries into new atoms. It then closes the rings named by the ring
 * labels, sets single and double bonds in five-membered aromatic rings, adds hydrogens and halves
 * the bond orders, which stay doubled until then. Center i is atom i throughout, and the ring
 * helpers rely on this. createFragments calls createFragment per required item and keeps a
 * fragment only until a later one produces all of its items.
 */
package dorreto;

import ff.ForceField;
import ff.ForceFieldItem;
import ff.ForceFieldManager;
import ff.ForceFieldType;
import ff.TypingStructure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mol.Atom;
import mol.Bond;
import mol.Element;
import mol.MolecularAlgorithm;
import mol.MolecularInterface;
import mol.RingFinder;
import mol.SmilesMaker;
import mol.StaticMolecule;

import tool.ErrorMessage;
import tool.ShowMessage;

public class FragmentMaker
{
	/**
	 * Holds one wanted neighbor: the bond symbol ('-', '=', '#' or '~') and the neighbor's element
	 * symbol.
	 */
	private static class PairCS
	{
		public char first;
		public String second;

		public PairCS(char first, String second)
		{
			this.first = first;
			this.second = second;
		}
	}

	/**
	 * One parsed center; its neighbor entries are consumed first by link to the next center and
	 * then by linkNeighbors, which empties the list.
	 */
	private static class AtomWithNeighbor
	{
		private Atom _atom;
		/**
		 * Original type string, used in error messages and toString.
		 */
		private String _type;
		/**
		 * Ring label such as "R6" or "A55": a flag letter, then one digit per ring size; empty
		 * when absent. 'A' rings get partial bonds, 'R' rings single ones.
		 */
		private String _rings;

		/**
		 * Charge text as parsed, "0" when no charge group is given.
		 */
		private String _charges;
		private ArrayList<PairCS> _neighbors;

		public AtomWithNeighbor(String type) throws ErrorMessage
		{
			_type = type;

			// Example: "CCH2O" gives element C, no charge or ring, and neighbors C, H, H, O;
			// "N(+1R6)C=O" gives charge +1, ring label R6, a single-bonded C and a double-bonded
			// O.
			Pattern pattern = Pattern.compile(
				"([A-Z][a-z]?)"+ //element symbol
				"(\\(([\\+\\-]\\d+)?([RA][3-9]+)?\\))?"+ //charge and ring
				"(([=#~]?[A-Z][a-z]?[0-9]*)*)"); //neighbor list
			Matcher result = pattern.matcher(type);
			if (result.matches())
			{
				String symbol = result.group(1);
				_atom = new Atom(symbol);

				_charges = result.group(3);
				if (_charges != null)
					_atom.formalCharge = Integer.parseInt(_charges);
				else
					_charges = "0";

				_rings = result.group(4);
				if (_rings == null)
					_rings = "";

				_neighbors = new ArrayList<PairCS>();
				String neighborList = result.group(5);
				if (neighborList == null || neighborList.isEmpty())
					return;
				pattern = Pattern.compile("([=#~]?)([A-Z][a-z]?)([0-9]*)");
				result = pattern.matcher(neighborList);
				assert pattern.matcher(neighborList).lookingAt();
				while (result.find())
				{
					String bond = result.group(1);
					// No bond sign means a single bond.
					if (bond == null || bond.isEmpty())
						bond = "-";

					String neighborSymbol = result.group(2);
					assert !neighborSymbol.isEmpty();

					String size = result.group(3);
					// A trailing count repeats the entry, so "H2" adds two H entries; no count
					// means one.
					if (size == null || size.isEmpty())
						size = "1";

					int n = Integer.parseInt(size);
					for (int i = 0; i < n; i++)
						_neighbors.add(new PairCS(bond.charAt(0), neighborSymbol));
				}
			}
			else
				throw new ErrorMessage("Atom type "+type+" is unknown!");
		}

		public Atom getAtom()
		{
			return _atom;
		}

		/**
		 * Bonds atoms[index] to atoms[index+1] with the first pair of entries that share a bond
		 * symbol and where each entry names the other center's element. Both entries are removed,
		 * so linkNeighbors does not turn them into extra atoms. Throws when no pair fits. Example:
		 * "CC2H2" then "HC": the C entries fail because the other center is H, and the first H
		 * entry pairs with the C entry of "HC".
		 */
		public Bond link(AtomWithNeighbor other, int index, ArrayList<Atom> atoms) throws ErrorMessage
		{
			Iterator<PairCS> i = _neighbors.iterator();
AI0:		while (i.hasNext())
			{
				PairCS neighbor = i.next();
				Iterator<PairCS> j = other._neighbors.iterator();
				do
				{
					// Once the other list is exhausted, the labeled continue moves on to this
					// center's next entry.
					if (!j.hasNext())
						continue AI0;
					PairCS otherNeighbor = j.next();

					if (neighbor.first == otherNeighbor.first)
						if (neighbor.second.equals(other.getAtom().symbol()))
							if (otherNeighbor.second.equals(getAtom().symbol()))
							{
								Bond result = new Bond(atoms.get(index), atoms.get(index+1),
									getBondType(neighbor.first));

								i.remove();
								j.remove();

								return result;
							}
				} while (true);
			}
			throw new ErrorMessage("Can not find bond between " + _type +
				" and " + other._type);
		}

		/**
		 * Adds one new atom per remaining entry, bonded to atoms[index], so these atoms follow all
		 * centers; the list is then cleared.
		 */
		public void linkNeighbors(ArrayList<Atom> atoms, ArrayList<Bond> bonds, int index)
		{
			Iterator<PairCS> i = _neighbors.iterator();
			while (i.hasNext())
			{
				PairCS neighbor = i.next();

				Atom newAtom = new Atom(neighbor.second);
				atoms.add(newAtom);

				Bond bond = new Bond(atoms.get(index), newAtom, getBondType(neighbor.first));
				bonds.add(bond);
			}
			_neighbors.clear();
		}

		public String getRingLabel()
		{
			return _rings;
		}

		@Override
		public String toString()
		{
			return _type;
		}

		//bond orders are stored doubled here (single = 2, partial = 3, double = 4, triple = 6)
		private int getBondType(char bondSymbol)
		{
			// The parser yields only these four symbols; any other gives 0.
			switch(bondSymbol)
			{
				case '#': return 6;
				case '-': return 2;
				case '=': return 4;
				case '~': return 3;
			}
			return 0;
		}
	}

	/**
	   find directly connected ring labels

	   @param rings list of ring labels
	   @param i initial ring
	   @return the index after the last directly connected ring label
	 */
	private static int findRingSize(ArrayList<String> rings, int i)
	{
		// Consumes the first rank digit of label i, then walks over the following labels that
		// still hold that digit. Such a label loses the digit too when its flag matches, or when
		// an 'A' label i is now longer than it, or an 'R' label i shorter. Example: "R6","R6","R6"
		// at i=0 become "R","R","R" and 3 is returned.
		char arom = rings.get(i).charAt(0);
		char rank = rings.get(i).charAt(1);
		rings.set(i, "" + arom + rings.get(i).substring(2)); //remove rank
		int j;
		for (j = i + 1; j < rings.size(); j++)
		{
			if (rings.get(j).length() <= 1)
				break;
			if (rings.get(j).indexOf(rank) == -1)
				break;

			if (rings.get(j).charAt(0) == arom ||
				arom == 'A' && rings.get(i).length() > rings.get(j).length() ||
				arom == 'R' && rings.get(i).length() < rings.get(j).length())
			{
				int pos = rings.get(j).indexOf(rank);
				assert pos != -1;
				rings.set(j, rings.get(j).substring(0, pos) +
					rings.get(j).substring(pos+1));
			}
		}
		return j;
	}

	private static ArrayList<Integer> createNeighborList(ArrayList<AtomWithNeighbor> centers,
		int index, MolecularInterface mol)
	{
		// Lists the indices of atoms bonded to the center, leaving out the previous and next
		// centers of the chain; this relies on centers holding atom indices 0 to centers.size()-1.
		Atom center = mol.getAtom(index);
		Atom prev = null;
		if (index > 0)
			prev = mol.getAtom(index-1);
		Atom next = null;
		if (index < centers.size() - 1)
			next = mol.getAtom(index+1);

		ArrayList<Integer> neighbors = new ArrayList<Integer>();
		for (int i = 0; i < mol.degree(center); i++)
		{
			Atom a = mol.getNeighborAtom(center, i);
			if (a != prev && a != next)
				neighbors.add(mol.indexOf(a));
		}
		return neighbors;
	}

	private static int countImplicitHydrogen(MolecularInterface mol, int i)
	{
		// Sums the doubled bond orders, adjusts them for charge and returns the free valence in
		// hydrogens: with h_state 4 and one single bond (stored as 2), (8 - 2)/2 = 3. Partial
		// bonds round down: 3+2+2 gives (8 - 7)/2 = 0. An adjusted total of zero or below returns
		// 0; a total above twice h_state returns a negative count.
		Atom atomI = mol.getAtom(i);
		int degree = mol.degree(atomI);
		int totalOrder = 0;
		for (int k = 0; k < degree; k++)
		{
			Atom atomJ = mol.getNeighborAtom(atomI, k);
			Bond bond = mol.getBond(atomI, atomJ);
			totalOrder += bond.getOrder();
		}
		if (atomI.formalCharge != 0)
		{
			// With higher eleAff than element 1, a positive charge lowers the total and so adds
			// hydrogens, and a negative charge removes them; otherwise any charge removes
			// hydrogens.
			if (atomI.element().eleAff > Element.getElement(1).eleAff)
				totalOrder -= atomI.formalCharge*2;
			else
				totalOrder += Math.abs(atomI.formalCharge)*2;
		}

		int nH = (atomI.element().h_state*2 - totalOrder)/2;
		if (nH < atomI.element().h_state)
			return nH;
		return 0;
	}

	/**
	 * Returns the index of the first largest value.
	 */
	private static int maxElement(int[] values)
	{
		assert values.length > 0;

		int result = 0;
		int max = values[result];
		for (int i = 1; i < values.length; i++)
			if (values[i] > max)
			{
				result = i;
				max = values[i];
			}
		return result;
	}

	private static int selectNeighbor(MolecularInterface mol, ArrayList<Integer> neighbors)
		throws ErrorMessage
	{
		//count implicit hydrogens of the neighbor atoms
		int[] implicitH = new int[neighbors.size()];
		for (int i = 0; i < implicitH.length; i++)
			implicitH[i] = countImplicitHydrogen(mol, neighbors.get(i));

		// Checking for empty first keeps maxElement's assert from firing.
		int maxIndex = neighbors.isEmpty() ? -1 : maxElement(implicitH);
		if (neighbors.isEmpty() || implicitH[maxIndex] == 0)
			throw new ErrorMessage("No one has implicit hydrogen.");

		int result = maxIndex;
		Atom atom = mol.getAtom(neighbors.get(result));
		// Among neighbors with as many implicit hydrogens, a carbon takes the ring bond.
		if (atom.number() != 6)
		{
			for (int i = 0; i < implicitH.length; i++)
			{
				if (implicitH[i] == implicitH[result])
				{
					Atom other = mol.getAtom(neighbors.get(i));
					if (other.number() == 6)
					{
						result = i;
						break;
					}
				}
			}
		}
		return neighbors.get(result);
	}

	private static void linkRing(ArrayList<Atom> atoms, ArrayList<Bond> bonds,
		int from, int to, int n, int order)
	{
		// Joins atoms[from] and atoms[to] through n new carbons, all with the given doubled order:
		// n = 0 is a direct bond, n = 2 gives from-C-C-to. New carbons are appended to atoms.
		if (n == 0)
			bonds.add(new Bond(atoms.get(from), atoms.get(to), order));
		else if (n == 1)
		{
			Atom newAtom = new Atom("C");
			bonds.add(new Bond(atoms.get(from), newAtom, order));
			bonds.add(new Bond(newAtom, atoms.get(to), order));
			atoms.add(newAtom);
		}
		else //n > 1
		{
			Atom aFrom = atoms.get(from);
			for (int i = 0; i < n; i++)
			{
				Atom aNew = new Atom("C");
				atoms.add(aNew);
				bonds.add(new Bond(aFrom, aNew, order));
				aFrom = aNew;
			}
			bonds.add(new Bond(aFrom, atoms.get(to), order));
		}
	}

	private static void createRingOnOneAtom(ArrayList<AtomWithNeighbor> centers,
		int index, ArrayList<Atom> atoms, ArrayList<Bond> bonds,
		int rank, int bondOrder) throws ErrorMessage
	{
		// Builds a ring of size rank through one center from two of its own neighbors plus rank -
		// 3 new carbons; rank 6 gives the center, two neighbors and three carbons.
		StaticMolecule mol = new StaticMolecule(atoms, bonds);
		ArrayList<Integer> neighbors = createNeighborList(centers, index, mol);
		if (neighbors.size() < 2)
			throw new ErrorMessage("Atom "+centers.get(index)+" can not be in ring!");

		//find max
		int from = selectNeighbor(mol, neighbors);
		// Removes by value, not by position, so that to differs from from.
		neighbors.remove(new Integer(from));
		int to = selectNeighbor(mol, neighbors);

		linkRing(atoms, bonds, from, to, rank - 3, bondOrder);
	}

	private static int selectNeighbor(MolecularInterface mol, int center, int from, Atom target, int order)
	{
		// Returns the index of a neighbor of center that has the given bond order, is not at index
		// from and has target's element, or -1. It finds the entry atom that stands for the center
		// at the other end of the ring.
		Atom atomCenter = mol.getAtom(center);
		int degree = mol.degree(atomCenter);
		for (int i = 0; i < degree; i++)
		{
			Atom atomI = mol.getNeighborAtom(atomCenter, i);
			Bond b = mol.getBond(atomCenter, atomI);
			if (b.getOrder() == order)
				if (mol.indexOf(atomI) != from)
					if (atomI.number() == target.number())
						return mol.indexOf(atomI);
		}
		return -1;
	}

	private static void createRingOnTwoAtom(ArrayList<AtomWithNeighbor> centers,
		int start, int end, ArrayList<Atom> atoms, ArrayList<Bond> bonds,
		int rank, int bondOrder) throws ErrorMessage
	{
		// Counts how many ring atoms the run of centers start..end-1 lacks. Example: rank 6 over 4
		// centers lacks 2, one neighbor at each end joined directly; rank 6 over 3 centers lacks
		// 3, and one new carbon goes between those neighbors.
		int missingAtoms = rank - (end-start);
		if (missingAtoms < 0)
		{
			// The run is longer than the ring: close one ring over the first rank centers, then
			// treat the rest as a new run. With 8 centers and rank 6, centers 0..5 form a ring and
			// 6..7 follow.
			createRingOnTwoAtom(centers, start, start + rank, atoms, bonds, rank, bondOrder);
			createRing(centers, start + rank, end, atoms, bonds, rank, bondOrder);
		}
		else if (missingAtoms == 0) //start, end are connected
		{
			// Each end center has a neighbor of the other end's element with the ring order; both
			// neighbors are dropped and the two centers are bonded directly.
			StaticMolecule mol = new StaticMolecule(atoms, bonds);
			int firstIndex = start;
			int lastIndex = end-1;
			int neighbor1 = selectNeighbor(mol, start, start + 1, mol.getAtom(end-1), bondOrder);
			int neighbor2 = selectNeighbor(mol, end-1, end - 2, mol.getAtom(start), bondOrder);
			if (neighbor1 == -1 || neighbor2 == -1)
				throw new ErrorMessage("Can not create ring between atom "+centers.get(start)
					+ " and "+centers.get(end-1));

			//remove the two selected neighbors and their bonds
			Bond b1 = mol.getBond(mol.getAtom(firstIndex), mol.getAtom(neighbor1));
			Bond b2 = mol.getBond(mol.getAtom(lastIndex), mol.getAtom(neighbor2));
			int ib1 = mol.indexOf(b1);
			int ib2 = mol.indexOf(b2);
			// The higher index is removed first, so the lower one does not shift; atoms are
			// removed the same way below.
			if (ib1 > ib2)
			{
				int t = ib1;
				ib1 = ib2;
				ib2 = t;
			}
			bonds.remove(ib2);
			bonds.remove(ib1);

			if (neighbor1 > neighbor2)
			{
				int t = neighbor1;
				neighbor1 = neighbor2;
				neighbor2 = t;
			}
			Atom oldA2 = atoms.remove(neighbor2);
			Atom oldA1 = atoms.remove(neighbor1);

			// These asserts check that the dropped atoms have no bond left.
			for (Bond bondI: bonds)
			{
				assert bondI.a1 != oldA1;
				assert bondI.a1 != oldA2;
				assert bondI.a2 != oldA1;
				assert bondI.a2 != oldA2;
			}
			// The neighbors follow all centers, so the centers keep their indices.
			bonds.add(new Bond(atoms.get(firstIndex), atoms.get(lastIndex), bondOrder));
		}
		else if (missingAtoms == 1) //start, end are connected by neighbours
		{
			// A neighbor of start becomes the shared ring atom. A neighbor of end-1 with the same
			// element is searched; when there is none, the next-best start neighbor is tried, and
			// the error is raised once all have failed. The matched end neighbor is then dropped
			// and replaced by a bond from neighbor1 to end-1.
			StaticMolecule mol = new StaticMolecule(atoms, bonds);

			ArrayList<Integer> neighbors1 = createNeighborList(centers, start, mol);
			int neighbor1 = selectNeighbor(mol, neighbors1);
			ArrayList<Integer> neighbors2 = createNeighborList(centers, end-1, mol);
			int neighbor2 = -1;
			while(true)
			{
				for (int i = 0; i < neighbors2.size(); i++)
				{
					Atom candidate = mol.getAtom(neighbors2.get(i));
					if (candidate.number() == mol.getAtom(neighbor1).number())
					{
						neighbor2 = neighbors2.get(i);
						break;
					}
				}
				if (neighbor2 != -1)
					break;

				neighbors1.remove(new Integer(neighbor1));
				if (neighbors1.isEmpty())
					throw new ErrorMessage("Can not create ring between atom "+centers.get(start)
						+ " and "+centers.get(end-1));

				neighbor1 = selectNeighbor(mol, neighbors1);
			}

			Atom startAtom = mol.getAtom(start);
			Atom endAtom = mol.getAtom(end-1);
			Bond b1 = mol.getBond(startAtom, mol.getAtom(neighbor1));
			assert b1 != null;
			Bond b2 = mol.getBond(endAtom, mol.getAtom(neighbor2));
			assert b2 != null;
			// neighbor2 lies after both end centers and after neighbor1, so removing it keeps
			// their indices valid for atoms.get below.
			assert neighbor2 > start && neighbor2 > end-1;
			assert neighbor1 < neighbor2;

			//remove neighbor2
			Atom oldNeighbor2 = atoms.remove(neighbor2);
			bonds.remove(mol.indexOf(b2));
			for (int i = 0; i < bonds.size(); i++)
			{
				assert bonds.get(i).a1 != oldNeighbor2;
				assert bonds.get(i).a2 != oldNeighbor2;
			}

			bonds.add(new Bond(atoms.get(neighbor1), atoms.get(end-1), bondOrder));
		}
		else if (missingAtoms >= 2)
		{
			// One neighbor of each end center is joined through missingAtoms - 2 new carbons; rank
			// 6 over 2 centers lacks 4, giving 2 carbons.
			StaticMolecule mol = new StaticMolecule(atoms, bonds);
			ArrayList<Integer> neighbors = createNeighborList(centers, start, mol);
			int from = selectNeighbor(mol, neighbors);
			neighbors = createNeighborList(centers, end - 1, mol);
			int to = selectNeighbor(mol, neighbors);

			linkRing(atoms, bonds, from, to, missingAtoms -2, bondOrder);
		}
	}

	private static void createRing(ArrayList<AtomWithNeighbor> centers,
		int start, int end, ArrayList<Atom> atoms, ArrayList<Bond> bonds,
		int rank, int bondOrder) throws ErrorMessage
	{
		// A run of one center closes the ring through its own neighbors; a longer run spans the
		// centers.
		if (start+1 == end)
		{
			createRingOnOneAtom(centers, start, atoms, bonds,
				rank, bondOrder);
		}
		else
		{
			createRingOnTwoAtom(centers, start, end, atoms, bonds,
				rank, bondOrder);
		}
	}

	private static void createRings(ArrayList<AtomWithNeighbor> centers,
		ArrayList<Atom> atoms, ArrayList<Bond> bonds) throws ErrorMessage
	{
		// Each pass consumes one rank digit of label i and builds that ring over the run
		// findRingSize returns. The i-- then revisits the same center until only the flag is left.
		ArrayList<String> rings = new ArrayList<String>();
		for (int i = 0; i < centers.size(); i++)
			rings.add(centers.get(i).getRingLabel());
		for (int i = 0; i < rings.size(); i++)
		{
			if (rings.get(i).length() > 1)
			{
				char arom = rings.get(i).charAt(0);
				char rank = rings.get(i).charAt(1);

				int end = findRingSize(rings, i);
				// rank - '0' turns the digit into the ring size; 'A' gives doubled order 3
				// (partial), 'R' gives 2 (single).
				createRing(centers, i, end, atoms, bonds, rank - '0',
					arom == 'A' ? 3 : 2);
				i--;
			}
		}
	}

	/**
	   in aromatic 5 membered rings, choose a hetero atom (or turn a carbon into N)
	   and assign single and double bonds around it

	   @param mol molecule
	   @param iFixedAtom atoms before this index come from the atom types, so they are
	          not replaced by N if they are in a 5 ring
	 */
	private static void repairAromaticRing5(MolecularInterface mol, int iFixedAtom)
	{
		//find aromatic rings
		int nBonds = mol.countBonds();
		// Only partial bonds (doubled order 3) form the searched graph, so the rings found are
		// made of partial bonds.
		ArrayList<Bond> bonds = new ArrayList<Bond>();
		for (int i = 0; i < nBonds; i++)
			if (mol.getBond(i).getOrder() == 3)
				bonds.add(mol.getBond(i));
		ArrayList<StaticMolecule> rings =
			RingFinder.getSingleRings(new StaticMolecule(bonds.iterator()), 5);
	R:
		for (int i = 0; i < rings.size(); i++)
		{
			if (rings.get(i).countAtoms() != 5)
				continue;
			if (rings.get(i).countBonds() != 5)
				continue;

			// The chosen atom is sought in this order: O or S, an N with three bonds in the whole
			// molecule, any N, and finally the first ring atom added after the types, which
			// becomes N. A ring with none of these is skipped.
			int j = 0;
			for (j = 0; j < 5; j++)
			{
				Atom a = rings.get(i).getAtom(j);
				if (a.number() == 8 || a.number() == 16)
					break;
			}
			if (j == 5) //if O or S not in ring
			{
				for (j = 0; j < 5; j++)
				{
					Atom a = rings.get(i).getAtom(j);
					if (a.number() == 7 && mol.degree(a) == 3)
						break;
				}
			}
			if (j == 5)
			{
				for (j = 0; j < 5; j++)
				{
					Atom a = rings.get(i).getAtom(j);
					if (a.number() == 7)
						break;
				}
			}
			if (j == 5) //if "n" not in ring
			{
				for (j = 0; j < 5; j++)
				{
					Atom a = rings.get(i).getAtom(j);
					if (mol.indexOf(a) >= iFixedAtom)
						break;
				}
				if (j < 5) //at least one "c" not defined by the atom types
					rings.get(i).getAtom(j).setElement(7);
				else
					continue R;
			}

			// The chosen atom gets two single bonds, the next atom on each side a double bond, and
			// the far bond is single: in ring a-b-c-d-e, a-b and a-e are single, b-c and e-d
			// double, and c-d single.
			Atom a = rings.get(i).getAtom(j);
			assert rings.get(i).degree(a) == 2;

			//set single bonds to the chosen atom
			Atom neighbor1 = rings.get(i).getNeighborAtom(a, 0);
			Atom neighbor2 = rings.get(i).getNeighborAtom(a, 1);

			rings.get(i).getBond(a, neighbor1).setOrder(2);
			rings.get(i).getBond(a, neighbor2).setOrder(2);

			//set double bonds
			Atom pa1 = rings.get(i).getNeighborAtom(neighbor1, 0);
			if (pa1 == a)
				pa1 = rings.get(i).getNeighborAtom(neighbor1, 1);
			rings.get(i).getBond(neighbor1, pa1).setOrder(4);

			Atom pa2 = rings.get(i).getNeighborAtom(neighbor2, 0);
			if (pa2 == a)
				pa2 = rings.get(i).getNeighborAtom(neighbor2, 1);
			rings.get(i).getBond(neighbor2, pa2).setOrder(4);

			//set single bond
			rings.get(i).getBond(pa1, pa2).setOrder(2);
		}
	}

	private static StaticMolecule addHydrogen(StaticMolecule mol)
	{
		// Appends the implicit-hydrogen count of each atom as new hydrogens with doubled single
		// bonds. Counts are taken from the input molecule, so added hydrogens do not change later
		// counts, and a negative count adds none.
		ArrayList<Atom> atoms = new ArrayList<Atom>();
		ArrayList<Bond> bonds = new ArrayList<Bond>();

		int nAtoms = mol.countAtoms();
		for (int i = 0; i < nAtoms; i++)
			atoms.add(mol.getAtom(i));

		int nBonds = mol.countBonds();
		for (int i = 0; i < nBonds; i++)
			bonds.add(mol.getBond(i));

		for (int i = 0; i < nAtoms; i++)
		{
			int nH = countImplicitHydrogen(mol, i);
			Atom atomI = mol.getAtom(i);
			for (int j = 0; j < nH; j++)
			{
				Atom newAtom = new Atom(1);
				atoms.add(newAtom);
				Bond newBond = new Bond(atomI, newAtom, 2);
				bonds.add(newBond);
			}
		}

		return new StaticMolecule(atoms, bonds);
	}

	/**
	   create a molecule fragment by its atom neighbor

	   @param types such as: "CCH2O HC"
	   @return the fragment molecule
	 */
	public static StaticMolecule createFragment(String[] types)
		throws ErrorMessage
	{
		//find atom types
		ArrayList<AtomWithNeighbor> centers = new ArrayList<AtomWithNeighbor>();
		for (int i = 0; i < types.length; i++)
			centers.add(new AtomWithNeighbor(types[i]));

		// Center i becomes atom i. Later steps append atoms, and ring closing removes only
		// non-center atoms, so this index order holds.
		ArrayList<Atom> atoms = new ArrayList<Atom>();
		for (int i = 0; i < centers.size(); i++)
			atoms.add(centers.get(i).getAtom());

		ArrayList<Bond> bonds = new ArrayList<Bond>();
		//linking centers
		for (int i = 0; i < centers.size() - 1; i++)
			bonds.add(centers.get(i).link(centers.get(i+1), i, atoms));

		//creating neighbors and linking to these
		for (int i = 0; i < centers.size(); i++)
			centers.get(i).linkNeighbors(atoms, bonds, i);

		//creating rings and linking rings
		int iFixedAtoms = atoms.size();
		// Atoms before iFixedAtoms come from the types; carbons added by ring closing may later be
		// turned into N by repairAromaticRing5.
		createRings(centers, atoms, bonds);

		StaticMolecule mol = new StaticMolecule(atoms, bonds);
		//sort out 5 membered rings which have single(aromatic) bond(s)
		repairAromaticRing5(mol, iFixedAtoms);
		//add hydrogen
		mol = addHydrogen(mol);
		//halve the doubled bond orders
		int nBonds = mol.countBonds();
		boolean hasPartialBond = false;
		// Integer halving maps 2 to 1, 4 to 2 and 6 to 3, and partial 3 to 1; guessBondOrder runs
		// only if a partial bond was seen.
		for (int i = 0; i < nBonds; i++)
		{
			Bond b = mol.getBond(i);
			int order = b.getOrder();
			if (order == 3)
				hasPartialBond = true;
			order /= 2;
			b.setOrder(order);
		}
		if (hasPartialBond)
			MolecularAlgorithm.guessBondOrder(mol);

		return mol;
	}

	private static int[] getRequiredTerms(ForceField ff)
	{
		// Collects the nonbond, bond, angle and torsion term ids of the force field type.
		int[] result = new int[4];

		ForceFieldType type = ff.getType();
		result[0] = type.getNonbondTerm();
		result[1] = type.getBondTerm();
		result[2] = type.getAngleTerm();
		result[3] = type.getTorsionTerm();

		return result;
	}

	private static ArrayList<ForceFieldItem> getRequiredItems(ForceField ff, int[] terms)
	{
		ArrayList<ForceFieldItem> missings = new ArrayList<ForceFieldItem>();
		for (int j = 0; j < terms.length; j++)
		{
			// Takes the items from range[0] up to but excluding range[1].
			int[] range = ff.range(terms[j]);
			for (int i = range[0]; i < range[1]; i++)
				missings.add(ff.get(i));
		}
		return missings;
	}

	private static ArrayList<ForceFieldItem> getNewItems(MolecularInterface mol, int[] terms)
	{
		ArrayList<ForceFieldItem> items = new ArrayList<ForceFieldItem>();
		for (int i = 0; i < terms.length; i++)
		{
			// Asks the registered function of each term for the items the typed molecule produces.
			ForceFieldItem[] termItems = ForceFieldManager.getInstance().
				getFunction(terms[i]).getItems(terms[i], mol);
			for (int j = 0; j < termItems.length; j++)
				items.add(termItems[j]);
		}
		return items;
	}

	/**
	   create molecule fragments for the missing items in a force field

	   @param ff the force field
	   @param fails storing bad items which can not be parameterized
	   @return the molecule fragments
	 */
	public static StaticMolecule[] createFragments(ForceField ff,
		ArrayList<ForceFieldItem> fails)
	{
		int[] terms = getRequiredTerms(ff);
		ArrayList<ForceFieldItem> missings = getRequiredItems(ff, terms);

		ArrayList<StaticMolecule> result = new ArrayList<StaticMolecule>();
		ArrayList<ArrayList<ForceFieldItem>> resultFF = new ArrayList<ArrayList<ForceFieldItem>>();
		while (!missings.isEmpty())
		{
			// Takes the last remaining item; each pass removes at least one copy of it, either as
			// covered or as failed.
			ForceFieldItem item = missings.get(missings.size() - 1);
			try
			{
				StaticMolecule mol = createFragment(item.atoms);
				TypingStructure.singleton.assign(mol);
				ArrayList<ForceFieldItem> items = getNewItems(mol, terms);

				//select the largest molecule to parameterize these
				for (int i = 0; i < resultFF.size();)
					if (items.containsAll(resultFF.get(i)))
					{
						ArrayList<ForceFieldItem> t = resultFF.remove(i);
						result.remove(i);
						missings.addAll(t);
					}
					else
						i++;

				//anything can be parameterized?
				items.retainAll(missings);
				missings.removeAll(items);

				//item failed really
				int iItem = missings.indexOf(item);
				// The fragment did not produce its own item, so that item is recorded as failed.
				if (iItem != -1)
				{
					fails.add(item);
					missings.remove(iItem);
				}

				// The fragment is kept only if it covers at least one item.
				if (!items.isEmpty())
				{
					result.add(mol);
					resultFF.add(items);
				}
			}
			catch(ErrorMessage error)
			{
				//can not create this molecule
				fails.add(item);
				missings.remove(item);
			}
		}

		return result.toArray(new StaticMolecule[0]);
	}

	public static void main(String[] args)
	{
		try
		{
			// Builds a four-center chain and shows its SMILES, or shows the error if it cannot be
			// built.
			StaticMolecule mol = createFragment(new String[]{"CCH2O", "CC2H2", "CC2H2", "HC"});
			String s = SmilesMaker.smiles(mol);
			ShowMessage.ok(s);
		}
		catch (ErrorMessage error)
		{
			ShowMessage.error(error);
		}
	}
}
