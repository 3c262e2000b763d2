package mol;

/**
 * Class of periodic boundary conditions.
 */
public class PBC {
	/*
	 * 	[a]     [ ax   0     0   ]  
	 *  [b]  =  [ bx   by    0   ] [va]
	 *  [c]     [ cx   cy   cz   ] [vb]
	 *                             [vc]
	 */
	private double ax; // a
	private double bx; // b
	private double by;
	private double cx; // c
	private double cy; 
	private double cz;
	
	public PBC(double[] v){
		// v needs at least six entries: a, b, c, then alpha, beta and gamma in degrees.
		this(v[0], v[1], v[2], v[3], v[4], v[5]);
	}
	
	public PBC(double a, double b, double c){
		// Orthogonal cell: all angles are 90 degrees.
		this(a,b,c,90,90,90);
	}
	
	/**
	 * Builds a lower-triangular cell with a along x and b in the xy-plane. Gamma must not be 0 or
	 * 180, because sinG divides cy. Angles that cannot form a cell make cz NaN. Example: 10,10,10
	 * with all angles 90 gives ax=by=cz=10 and the other components about 0.
	 */
	public PBC(double a, double b, double c, double alpha, double beta, double gamma){
		double cosA = Math.cos(Math.toRadians(alpha));
		double cosB = Math.cos(Math.toRadians(beta));
		double cosG = Math.cos(Math.toRadians(gamma));
		double sinG = Math.sin(Math.toRadians(gamma));
		
		this.ax = a;
		this.bx = b*cosG;
		this.by = b*sinG;
		this.cx = c*cosB;
		this.cy = c*(cosA-cosB*cosG)/sinG;
		this.cz = Math.sqrt(c*c-cx*cx-cy*cy);
	}

	public double[] toArray(){
		// Lengths and angles are recomputed from the vectors, so a scaled cell reports its scaled
		// values.
		double[] result = new double[]{a(), b(), c(), alpha(), beta(), gamma()};
		// Angles in degrees
		result[3] = Math.toDegrees(result[3]);
		result[4] = Math.toDegrees(result[4]);
		result[5] = Math.toDegrees(result[5]);
		
		return result;
	}

	@Override
	public String toString(){
		double[] v = toArray();
		return String.format("%12.6f %12.6f %12.6f %6.1f %6.1f %6.1f", v[0],v[1],v[2],v[3],v[4],v[5]);
	}
	
	public static PBC parse(String line) {
		return parse(line,"\\s+");
	}
	
	/**
	 * Parse space separated line.
	 * a b c alpha beta gamma
	 */
	public static PBC parse(String line, String reg) {
		line = line.trim();
		String[] tokens  = line.split(reg);
		// Fewer than three tokens yields null. The three lengths must parse or
		// NumberFormatException escapes. Missing angles stay at 90, and tokens after the sixth are
		// ignored.
		if (tokens.length < 3) {
			return null;
		}
		double[] result = new double[]{0,0,0,90,90,90};
		for (int i=0; i<3; i++){
			result[i] = Double.parseDouble(tokens[i]);
		}
		for (int i=3; i<tokens.length && i<result.length; i++){
			try {
				result[i] = Double.parseDouble(tokens[i]);
			}
			catch (NumberFormatException e){
				// Unparsable angles keep their default
			}
		}
		
		return new PBC(result);
	}
	
	public double a(){
		return ax;
	}
	
	public double b(){
		return Math.sqrt(bx*bx+by*by);
	}
	
	public double c(){
		return Math.sqrt(cx*cx + cy*cy + cz*cz);
	}
	
	/**
	 * Get vector a
	 */
	public double[] va(){
		// va = [a, 0., 0.]
		return new double[]{ax, 0, 0};
	}

	/**
	 * Get vector b
	 */
	public double[] vb(){
		// vb = [bx, by, 0.]
		return new double[]{bx, by, 0};
	}

	/**
	 * Get vector c
	 */
	public double[] vc(){
		// vc = [cx, cy, cz]
		return new double[]{cx, cy, cz};
	}

	
	/**
	 * alpha is angle between B and C
	 * (root:radian)
	 */
	public double alpha(){
		double v1 = bx*cx + by*cy;
		double r  = b()*c();
		return Math.acos(v1/r);
	}
	
	/**
	 * beta is angle between A and C
	 * (root:radian)
	 */
	public double beta(){
		double v1 = cx;
		double r  = c();
		return Math.acos(v1/r);
	}
	
	/**
	 * gamma is angle between A and B
	 * (root:radian)
	 */
	public double gamma(){
		// atan2 keeps the sign of by, so gamma comes out in (-pi, pi].
		return Math.atan2(by, bx);
	}
	
	public double volume(){
		// The cell matrix is triangular, so the volume is the product of its diagonal. Example: a
		// 2 x 3 x 4 orthogonal cell gives 24.
		return ax*by*cz;
	}

	/**
	 * Scales only the x components of all three vectors, so a skewed cell changes its angles as
	 * well as its lengths.
	 */
	public void scaleX(double factor){
		ax*=factor;
		bx*=factor;
		cx*=factor;
	}
	
	public void scaleY(double factor){
		by*=factor;
		cy*=factor;
	}
	
	public void scaleZ(double factor){
		cz*=factor;
	}
	
	public void scale(double x, double y, double z){
		scaleX(x);
		scaleY(y);
		scaleZ(z);
	}
	
	@Override
	public Object clone(){
		// Copies the components directly instead of going through lengths and angles, which avoids
		// a trigonometric round trip.
		PBC result = new PBC(1,1,1);
		result.ax = this.ax;
		result.bx = this.bx;
		result.cx = this.cx;
		result.by = this.by;
		result.cy = this.cy;
		result.cz = this.cz;
		
		return result;
	}
}
