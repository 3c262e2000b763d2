package ff;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.HashMap;

import tool.ShowMessage;

/**
 * The <code>AutoParMaker</code> class manages data in the force
 * field generator. Unlike force field generators in other packages,
 * this generator does not employ measured parameters, but assumes
 * their values from the geometries of atoms. It uses other parameters
 * used in different force field items.
 */
public class AutoParMaker{

	/** No geometry. */
	public static final int NONE = 0;

	/** Linear geometry. */
	public static final int LINEAR = 1;

	/** Bent geometry. */
	public static final int BENT = 2;

	/** Planar geometry. */
	public static final int PLANAR = 3;

	/** Pyramidal geometry. */
	public static final int PYRAMIDAL = 4;

	/** Tetrahedral geometry. */
	public static final int TETRAHEDRAL = 5;

	/** Square planar geometry. */
	public static final int SQUARE = 6;

	/** Bipyramidal geometry. */
	public static final int BIPYRAMIDAL = 7;

	/** Square pyramidal geometry. */
	public static final int SQPYRAMIDAL = 8;

	/** Octahedral geometry. */
	public static final int OCTAHEDRAL = 9;

	/** Any other geometry. */
	public static final int OTHER = 10;

	/**
	 * The field <code>FACTOR</code> gives the factor that convert dielectronic
	 * parameters to spring constants in the harmonic terms.
	 */
	private static final double FACTOR = 350.;

	/** Conversion factor from degrees to radians. */
	private static final double DEG2RAD = 0.017453292519943295;

	/** The field <code>entries</code> holds an array of dielectronic parameters. */
	private HashMap<String, AtomParEntry>entries = new HashMap<String, AtomParEntry>();

	/**
	 * The class <code>AtomParEntry</code> corresponds
	 * to a line in the dielectronic parameter file.
	 */
	private static class AtomParEntry{

		/** Atom type. */
		public String atomType;

		/** Element number. */
		public int elementNumber;

		/** Number of connected atoms. */
		public int connectivity;

		/** Preferred geometry. */
		public int prefGeometry;

		/** Bond radius (Angstrom). */
		public double bondRadii;

		/** Preferred bond angle (degree). */
		public double naturalAngle;

		/** Atomic diameter (Angstrom). */
		public double vdwDiameter;

		/** Atomic energy (dimensionless). */
		public double vdwEnergy;

		/** Effective charge (e). */
		public double effectiveCharge;

		/** Torsional barrier (dimensionless). */
		public double torsBarrier;

		/**
		 * Parse the <code>String</code> and returns
		 * its contents as an entry of a table format.
		 * The format of parameter file is as follows :
		 * <ul>
		 * <li>Element number</li>
		 * <li>Atom type</li>
		 * <li>Number of connected atoms</li>
		 * <li>Preferred geometry</li>
		 * <li>Bond radius (Angstrom)</li>
		 * <li>Preferred bond angle (degree)</li>
		 * <li>Atomic diameter (Angstrom)</li>
		 * <li>Atomic energy (dimensionless)</li>
		 * <li>Effective charge (e)</li>
		 * <li>Torsional barrier (dimensionless)</li>
		 * </ul>
		 * @param line <code>String</code> representation of the entry.
		 * @return <code>AtomParEntry</code> of the <code>String</code>.
		 */
		public static AtomParEntry parse(String line) {
			// Header lines starting with "!AN" are skipped. Every other line must split into
			// exactly ten whitespace-separated fields, or it is ignored. A malformed number throws
			// NumberFormatException, which load does not catch.
			if(line.startsWith("!AN")) return null;
			String[] words = line.split("\\s+");
			if(words.length==10) {
				AtomParEntry entry = new AtomParEntry();
				entry.elementNumber = Integer.parseInt(words[0]);
				entry.atomType = words[1];
				entry.connectivity = Integer.parseInt(words[2]);
				// An unknown geometry token becomes OTHER instead of rejecting the line.
				entry.prefGeometry = getGeomCode(words[3]);
				entry.bondRadii = Double.parseDouble(words[4]);
				entry.naturalAngle = Double.parseDouble(words[5]);
				entry.vdwDiameter = Double.parseDouble(words[6]);
				entry.vdwEnergy = Double.parseDouble(words[7]);
				entry.effectiveCharge = Double.parseDouble(words[8]);
				entry.torsBarrier = Double.parseDouble(words[9]);
				return entry;
			}
			return null;
		}
	}

	/**
	 * Instantiate a new <code>AutoParMaker</code>
	 * and loads the parameter table from the bundled resource.
	 */
	private AutoParMaker() {
		URL url = this.getClass().getResource("/ff/AtomTypes.dat");
		try {
			// If reading fails, the error is only reported. The table then stays empty or partly
			// filled, and every get*Par call for a missing type returns null.
			InputStream stream = url.openStream();
			InputStreamReader reader = new InputStreamReader(stream);
			load(reader);
			reader.close();
			stream.close();
		}catch(IOException error) {
			ShowMessage.error(error.getMessage());
		}
	}

	/**
	 * The field <code>singleton</code> holds
	 * a singleton of the <code>AutoParMaker</code>.
	 */
	private static AutoParMaker singleton = null;

	/**
	 * Returns the singleton of the <code>AutoParMaker</code>.
	 * @return singleton of the <code>AutoParMaker</code>
	 */
	public static AutoParMaker getInstance() {
		// The resource is read once, on the first call. Later calls share the same table.
		if(singleton==null) {
			singleton = new AutoParMaker();
		}
		return singleton;
	} 

	/**
	 * Calculates and returns the geometry code from the type of geometry
	 * that is presented by the <code>String</code>.
	 * The valid strings and corresponding return values are as follows :
	 * <ul>
	 * <li>"no" returns NONE</li>
	 * <li>"li" returns LINEAR</li>
	 * <li>"bt" returns BENT</li>
	 * <li>"pl" returns PLANAR</li>
	 * <li>"py" returns PYRAMIDAL</li>
	 * <li>"te" returns TETRAHEDRAL</li>
	 * <li>"sq" returns SQUARE</li>
	 * <li>"bp" returns BIPYRAMIDAL</li>
	 * <li>"sp" returns SQPYRAMIDAL</li>
	 * <li>"oc" returns OCTAHEDRAL</li>
	 * </ul>
	 * For others, the return value is set to OTHER.
	 * @param type <code>String</code> representation of the geometry
	 * @return code of the geometry
	 */
	public static int getGeomCode(String type) {
		// The index of each token equals its geometry constant, from NONE at 0 to OCTAHEDRAL at 9,
		// so this order must follow the constants. A null type throws NullPointerException.
		String tokens[] = {"no", "li", "bt", "pl", "py", "te", "sq", "bp", "sp", "oc"};
		for(int i=0;i<10;i++) {
			if(type.equals(tokens[i])) return i;
		}
		return OTHER;
	}

	/**
	 * Calculates and returns force field parameters for
	 * the dispersion potential of the 12-6 function
	 * by automatically generating parameters from the geometry.
	 * The parameters have the two values as follows :
	 * <ul>
	 * <li>0. <code>Parameter</code> of the diameter.</li>
	 * <li>1. <code>Parameter</code> of the energy.</li>
	 * </ul>
	 * @param atoms list of atoms the term acts on
	 * @return spec of parameters of the interaction site
	 */
	public ForceFieldItem getNonbondPar(String[] atoms) {

		// Only the first atom type is used, and an unknown type gives null.
		AtomParEntry par = get(atoms[0]);
		if(par!=null) {
			double r0 = par.vdwDiameter;
			double e0 = par.vdwEnergy;
			ForceFieldItem result = new ForceFieldItem(ForceFieldManager.FF_N12_6, atoms);
			result.ks = new Parameter[2];
			result.ks[0] = new Parameter(r0);
			result.ks[1] = new Parameter(e0);
			return result;
		}
		return null;
	}

	/**
	 * Calculates and returns force field parameters for
	 * the bond function of the harmonic function
	 * by automatically generating parameters from the geometry.
	 * The parameters have the two values as follows :
	 * <ul>
	 * <li>0. <code>Parameter</code> of the bond distance.</li>
	 * <li>1. <code>Parameter</code> of the spring constant.</li>
	 * </ul>
	 * @param atoms list of atoms the term acts on
	 * @return spec of parameters of the bond site
	 */
	public ForceFieldItem getBondPar(String[] atoms) {

		AtomParEntry par1 = get(atoms[0]);
		AtomParEntry par2 = get(atoms[1]);

		if(par1!=null &&  par2!=null) {
			// Worked numbers: radii 0.77 and 0.77 give r0 = 1.54. With charges 1.0 and 1.0, k =
			// 350 / 1.54^3 = 350 / 3.652, about 95.8. Either type missing gives null.
			double r0 = par1.bondRadii + par2.bondRadii;
			double e0 = FACTOR *par1.effectiveCharge*par2.effectiveCharge/(r0*r0*r0);
			ForceFieldItem result = new ForceFieldItem(ForceFieldManager.FF_BHARM, atoms);
			result.ks = new Parameter[2];
			result.ks[0] = new Parameter(r0);
			result.ks[1] = new Parameter(e0);
			return result;
		}
		return null;
	}

	/**
	 * Calculates and returns force field parameters for
	 * the angle function of the harmonic function
	 * by automatically generating parameters from the geometry.
	 * The parameters have the two values as follows :
	 * <ul>
	 * <li>0. <code>Parameter</code> of the angle.</li>
	 * <li>1. <code>Parameter</code> of the spring constant.</li>
	 * </ul>
	 * @param atoms list of atoms the term acts on
	 * @return spec of parameters of the angle site
	 */
	public ForceFieldItem getAnglePar(String[] atoms) {

		AtomParEntry i = get(atoms[0]);
		AtomParEntry j = get(atoms[1]);
		AtomParEntry k = get(atoms[2]);

		if(i!=null &&  j!=null &&  k!=null) {

			double theta0;
			// Only the central atom j sets the reference angle. Square, square pyramidal,
			// octahedral and bipyramidal centers use 90 degrees; all others use the tabulated
			// natural angle.
			switch(j.prefGeometry) {
			case SQUARE :
			case SQPYRAMIDAL :
			case OCTAHEDRAL :
				theta0 = 90.;
				break;
			case BIPYRAMIDAL :
				theta0 = 90.;
				break;
			default :
				theta0 = j.naturalAngle;
			}
			theta0 *= DEG2RAD;

			double r1 = i.bondRadii + j.bondRadii;
			double r2 = k.bondRadii + j.bondRadii;
			// The law of cosines gives the squared 1-3 distance, and r_ik3 is its cube. Example:
			// r1 = r2 = 1.0 at 90 degrees gives r_ik2 = 2.0 and r_ik3 of about 2.828, so fc = 350
			// * qi * qk / 2.828.
			double r_ik2 = r1*r1 + r2*r2 - 2.*r1*r2*Math.cos(theta0);
			double r_ik3 = Math.sqrt(r_ik2*r_ik2*r_ik2);

			double fc = FACTOR*(i.effectiveCharge*k.effectiveCharge)/r_ik3;

			ForceFieldItem result = new ForceFieldItem(ForceFieldManager.FF_AHARM, atoms);
			result.ks = new Parameter[2];
			// The reference angle is stored in radians.
			result.ks[0] = new Parameter(theta0);
			result.ks[1] = new Parameter(fc);
			return result;
		}
		return null;
	}

	/**
	 * Calculates and returns force field parameters for
	 * the torsion function of the cosine function
	 * by automatically generating parameters from the geometry.
	 * The parameters have the three values as follows :
	 * <ul>
	 * <li>0. <code>Parameter</code> of the negative phase.</li>
	 * <li>1. <code>Parameter</code> of the barrier.</li>
	 * <li>2. <code>Parameter</code> of the multiplicity.</li>
	 * </ul>
	 * @param atoms list of atoms the term acts on
	 * @return spec of parameters of the torsion site
	 */
	ForceFieldItem getTorsionPar(String atoms[]) {

		AtomParEntry j = get(atoms[1]);
		AtomParEntry k = get(atoms[2]);

		if(j!=null &&  k!=null) {

			int pg1 = j.prefGeometry;
			int pg2 = k.prefGeometry;

			double u1 = j.torsBarrier;
			double u2 = k.torsBarrier;

			// This is the number of torsions sharing the j-k bond. Two centers with connectivity 4
			// give 3 * 3 = 9, so each torsion gets a ninth of sqrt(u1 * u2).
			int nTors = (j.connectivity-1)*(k.connectivity-1);

			// This runs before the nTors check. With nTors of zero, the double division gives
			// infinity or NaN instead of throwing. The else branch below then resets fc to 0 for
			// zero or negative nTors.
			double fc = Math.sqrt(u1*u2)/nTors;
			double phi0 = 0.;
			int n = 3;

			if(nTors>0) {

				// Putting the larger geometry code first lets each unordered pair appear once
				// below. The codes rank BENT < PLANAR < PYRAMIDAL < TETRAHEDRAL.
				if(pg1<pg2) {
					int tmp = pg1;
					pg1 = pg2;
					pg2 = tmp;
				}

				// Pairs not listed, such as TETRAHEDRAL with LINEAR, keep the defaults phi0 = 0, n
				// = 3 and the computed fc.
				if(pg1==TETRAHEDRAL) {
					if(pg2==TETRAHEDRAL) {
						phi0 = 0.;
						n=3;
					}else if(pg2==PYRAMIDAL) {
						phi0 = 0.;
						n=3;
					}else if(pg2==PLANAR) {
						phi0 = 180.;
						n=3;
					}else if(pg2==BENT) {
						phi0 = 0.;
						n = 3;
					}
				}else if(pg1==PYRAMIDAL) {

					if(pg2==PYRAMIDAL) {
						phi0 = 0.;
						n=3;
					}else if(pg2==PLANAR) {
						phi0 = 180.;
						n=2;
					}else if(pg2==BENT) {
						phi0 = 0.;
						n = 3;
					}
				}else if(pg1==PLANAR) {

					if(pg2==PLANAR) {
						phi0=180.;
						n = 2;
					}else if(pg2==BENT) {
						phi0=180.;
						n = 2;
					}

				}else if(pg1==BENT) {

					if(pg2==BENT) {
						phi0=180.;
						n = 2;
					}
				}else {
					// Since pg1 holds the larger code, this disables the term in two cases: either
					// center is above TETRAHEDRAL, or both are at or below LINEAR.
					phi0 = 0.;
					fc = 0.;
					n = 0;
				}
			}else {
				phi0=0.;
				fc=0.;
				n = 0;
			}
			// The phase is converted to radians once, after every branch.
			phi0 *= DEG2RAD;

			ForceFieldItem result = new ForceFieldItem(ForceFieldManager.FF_TCOSP, atoms);
			result.ks = new Parameter[3];
			result.ks[0] = new Parameter(phi0);
			result.ks[1] = new Parameter(fc);
			// A value of n = 0 together with fc = 0 marks a disabled term.
			result.ks[2] = new Parameter(n);
			return result;
		}
		return null;
	}

	/**
	 * Returns the dielectronic parameter
	 * of the specific atom type.
	 * @param type <code>String</code> representation of the atom type.
	 * @return dielectronic parameter of the atom type.
	 */
	public AtomParEntry get(String type) {
		// Returns null for an atom type absent from the table.
		return entries.get(type);
	}

	/**
	 * Read a new parameter table and append them to the current table.
	 * @param reader a reader of character input stream
	 * @return number of entries appended to the table
	 * @throws IOException if any trouble occurs in input
	 */
	public int load(Reader reader) throws IOException {
		BufferedReader buffer = new BufferedReader(reader);
		String line;
		int result = 0;
		while((line=buffer.readLine())!=null) {
			line = line.trim();
			if(line.isEmpty()||line.startsWith("#")) continue;
			AtomParEntry e = AtomParEntry.parse(line);
			if(e!=null) {
				// A later line with the same atom type replaces the earlier entry, yet it still
				// counts toward the returned number.
				entries.put(e.atomType, e);
				result++;
			}
		}
		// Closing the buffer also closes the given reader.
		buffer.close();
		return result;
	}


}
