/*
 * Vector helpers on 3-element double arrays: distance, normalizing, addition and cross product,
 * plus two angles built from four points. The angles use private helpers: a cross product of two
 * vectors taken from a shared middle point, a dot product, and a perpendicular-component helper.
 */
package tool;

public class Geometry {
	public static double vectorLength(double r1[], double r2[]) {
		double dx = r1[0] - r2[0];
		double dy = r1[1] - r2[1];
		double dz = r1[2] - r2[2];
		return Math.sqrt(dx*dx + dy*dy + dz*dz);
	}

	public static double[] vectorNormalize(double r[]) {
		double[] out = new double[3];
		double len = Math.sqrt(r[0]*r[0] + r[1]*r[1] + r[2]*r[2]);
		for (int i = 0; i < 3; i++) {
			out[i] = r[i]/len;
		}
		return out;
	}

	
	public static double[] vectorAdd(double r1[], double r2[]) {
		double[] out = new double[3];
		for (int i = 0; i < 3; i++) {
			out[i] = r1[i] + r2[i];
		}
		return out;
	}

	public static double[] vectorXProduct(double r1[], double r2[]) {
		double[] out = new double[3];
		out[0] = r1[1]*r2[2] - r1[2]*r2[1];
		out[1] = -r1[0]*r2[2]+ + r1[2]*r2[0];
		out[2] = r1[0]*r2[1] - r1[1]*r2[0];
		return out;
	}

	public static double compuDistance(double r1[], double r2[]) {
		double x = r1[0]-r2[0];
		double y = r1[1]-r2[1];
		double z = r1[2]-r2[2];
		return Math.sqrt(x*x + y*y + z*z);
	}
	
	/**
	 * Signed dihedral angle in radians between the planes (r1,r2,r3) and (r2,r3,r4). acos of the
	 * cosine between the two plane normals gives 0 to pi, and the sign depends on whether the
	 * perpendicular vector from triProduct points along the second normal.
	 */
	public static double compuTors(double r1[], double r2[], 
			double r3[], double r4[]) {		
		int isn = 1;

		double[] w1 = cros3p(r1, r2, r3);
		double[] w2 = cros3p(r2, r3, r4);
		double w1len = dotp(w1, w1, 3);
		w1len = Math.sqrt(w1len);
		double w2len = dotp(w2, w2, 3);
		w2len = Math.sqrt(w2len);
		
		double[] w3 = triProduct(r1, r2, r3);
		double sign = dotp(w3, w2, 3);
		isn = sign < 0? -1 : 1;
		
		double cosphi = dotp(w1, w2, 3)/w1len/w2len;
		// Rounding can push the ratio just outside [-1,1], where acos returns NaN, so it is
		// clamped; collinear points still give a zero-length normal and therefore NaN.
		if (cosphi > 1.0)  cosphi = 1.0;
		if (cosphi < -1.0)  cosphi = -1.0;
		return isn*Math.acos(cosphi);
	}

	/**
	 * Angle in -pi/2 to pi/2 between the vector r2->r1 and the plane through r3, r2 and r4, found
	 * as asin of its cosine with that plane's normal.
	 */
	public static double compuOopa(double[] r1, double[] r2, 
			double[] r3, double[] r4) {	
		double[] w1 = new double[3];
		final int x = 0;
		final int y = 1;
		final int z = 2;
		w1[x] = r1[x] - r2[x];
		w1[y] = r1[y] - r2[y];
		w1[z] = r1[z] - r2[z];
		double[] w2 = cros3p(r3, r2, r4);
		
		double w1len = dotp(w1, w1, 3);
		w1len = Math.sqrt(w1len);
		double w2len = dotp(w2, w2, 3);
		w2len = Math.sqrt(w2len);
		
		double sinphi = dotp(w1, w2, 3)/w1len/w2len;
		if (sinphi > 1.0)  sinphi = 1.0;
		if (sinphi < -1.0) sinphi = -1.0;
		return Math.asin(sinphi);
	}

	
	/**
	 * Cross product of r1-r2 and r3-r2; for example r1=(1,0,0), r2=(0,0,0), r3=(0,1,0) gives
	 * (0,0,1).
	 */
	private static double[] cros3p(double[] r1, double[] r2, double[] r3) {
		double[] v1 = new double[3];
		double[] v2 = new double[3];
		double[] w = new double[3];
		final int x = 0;
		final int y = 1;
		final int z = 2;
		v1[x] = r1[x] - r2[x];
		v1[y] = r1[y] - r2[y];
		v1[z] = r1[z] - r2[z];
		v2[x] = r3[x] - r2[x];
		v2[y] = r3[y] - r2[y];
		v2[z] = r3[z] - r2[z];
		w[x] = v1[y]*v2[z] - v1[z]*v2[y];
		w[y] = -v1[x]*v2[z]+ v1[z]*v2[x];
		w[z] = v1[x]*v2[y] - v1[y]*v2[x];
		return w;
	}
	
	private static double dotp(double[] v1, double[] v2, int nl) {
		double d = 0;
		for (int i = 0; i < nl; i++) {
			d += v1[i]*v2[i];
		}
		return d;
	}

	/**
	 * With v12=r1-r2, v32=r3-r2, a=v12·v32 and b=|v32|², it returns a*v32-b*v12, which is -b times
	 * the part of v12 perpendicular to v32.
	 */
	private static double[] triProduct(double[] r1, double[] r2, double[] r3) {
		double[] w =  new double[3];
		
		double x12 = r1[0] - r2[0];
		double y12 = r1[1] - r2[1];
		double z12 = r1[2] - r2[2];

		double x32 = r3[0] - r2[0];
		double y32 = r3[1] - r2[1];
		double z32 = r3[2] - r2[2];

		double a = x12*x32 + y12*y32 + z12*z32;
		double b = x32*x32 + y32*y32 + z32*z32;
		w[0] = a*x32 - b*x12;
		w[1] = a*y32 - b*y12;	
		w[2] = a*z32 - b*z12;	
		
		return w;
	}
}
