/*
 * Holds a pair of 4x4 homogeneous transforms for row vectors: one moves a chosen point to the
 * origin and turns a direction onto the +z axis, and the other undoes it. A constructor builds
 * both once. transToOrigin and transToPoint then map points into and out of that local frame.
 * rotate turns a point about the axis through x along u by going into the frame, rotating about z
 * and coming back. Translations sit in row 3 because vectors multiply the matrix from the left.
 */
package tool;

public class TransRotator{
	/**
	 * Returns the instance's own array, so changes to it affect later transforms.
	 */
	public double[][] getTransMatrix(){
		return transMatrix;
	}
	public double[][] getRevTransMatrix(){
		return revTransMatrix;
	}
    private double[][] transMatrix, revTransMatrix;
    /**
     * u should have unit length: only then is the rotation part orthonormal and revTransMatrix its
     * exact inverse.
     */
    public TransRotator(double[] x, double[] u){
        transMatrix = uMatrix();
        revTransMatrix = uMatrix();
        transAlignZ(x[0], x[1], x[2], u[0], u[1], u[2]);
    }
    /**
     * Also turns the frame about z so that the part of v perpendicular to u lands on the +y axis.
     */
    public TransRotator(double[] x, double[] u, double[] v){
        transMatrix = uMatrix();
        revTransMatrix = uMatrix();
        transAlignZY(x[0], x[1], x[2], u[0], u[1], u[2], v[0], v[1], v[2]);
    }
    /**
     * Rotates by phi radians about the local z axis. In row-vector form a point (1,0) goes to (cos
     * phi, sin phi), and points on the axis stay put.
     */
    public double[] rotate(double[] x, double phi){
        double[][] rz = uMatrix();
        double[] wk = new double[4];
		double[] out = new double[3];
        rz[0][0] = rz[1][1] = Math.cos(phi);
        rz[0][1] = Math.sin(phi);
        rz[1][0] = -rz[0][1];
        for( int i = 0; i < 3; i++ ){
            wk[i] = x[i];
        }
        // w = 1 so that the translation row of each matrix is applied.
        wk[3] = 1.0;
        wk = convertVector(wk, transMatrix);
        wk = convertVector(wk, rz);
        wk = convertVector(wk, revTransMatrix);
        for( int i = 0; i < 3; i++ ){
			out[i] = wk[i];
		}
        return out;
    }
    public double[] transToOrigin(double[] x){
    	double[] wk = new double[4];
		double[] out = new double[3];
        for( int i = 0; i < 3; i++ ){
            wk[i] = x[i];
        }
        wk[3] = 1.0;
        wk = convertVector(wk, transMatrix);
        for( int i = 0; i < 3; i++ ){
			out[i] = wk[i];
		}
        return out;
    }
    public double[] transToPoint(double[] x){
    	double[] wk = new double[4];
		double[] out = new double[3];
        for( int i = 0; i < 3; i++ ){
            wk[i] = x[i];
        }
        wk[3] = 1.0;
        wk = convertVector(wk, revTransMatrix);
        for( int i = 0; i < 3; i++ ){
			out[i] = wk[i];
		}
        return out;
    }
    // Builds the transform that moves (x, y, z) to the origin and aligns (a, b, c) with the z axis, plus its inverse.
    private void transAlignZ(double x, double y, double z, double a, double b, double c){
        // v is the length of u's (y,z) part before normalizing. When v is 0, u lies along x and
        // (b,c) is set to (0,1), so the formulas still give a rotation about y. Example: u =
        // (0,0,1) gives v = 1, b = 0, c = 1 and an identity rotation.
        double v = Math.sqrt(b*b + c*c);
        if( v > 0.0 ){
            b = b/v;
            c = c/v;
        }
        else{
            b = 0.0;
            c = 1.0;
        }
        
        // Rows 0 to 2 hold the rotation R, and for a unit u the image of u is (0,0,1). Row 3 is
        // -x·R, so the point x maps to the origin.
        transMatrix[0][0] = v;
        transMatrix[0][2] = a;
        transMatrix[1][0] = -a*b;
        transMatrix[1][1] = c;
        transMatrix[1][2] = b*v;
        transMatrix[2][0] = -a*c;
        transMatrix[2][1] = -b;
        transMatrix[2][2] = c * v;
        transMatrix[3][0] = -v * x + a * (b * y + c * z);
        transMatrix[3][1] = -c * y + b * z;
        transMatrix[3][2] = -a * x - v * (b * y + c * z);
        
        // The inverse uses the transpose of R and adds x back in row 3.
        revTransMatrix[0][0] = v;
        revTransMatrix[0][1] = -a * b;
        revTransMatrix[0][2] = -a * c;
        revTransMatrix[1][1] = c;
        revTransMatrix[1][2] = -b;
        revTransMatrix[2][0] = a;
        revTransMatrix[2][1] = b * v;
        revTransMatrix[2][2] = c * v;
        revTransMatrix[3][0] = x;
        revTransMatrix[3][1] = y;
        revTransMatrix[3][2] = z;
    }
    private void transAlignZY(double x, double y, double z, double a, double b, double c, double d, double e, double f){
        double[][] rz = uMatrix();
        
        double vx, vy, vlen;
        
        double v = Math.sqrt(b*b + c*c);
        if( v > 0.0 ){
            b = b / v;
            c = c / v;
        }
        else{
            b = 0.0;
            c = 1.0;
        }
        // vx and vy are the x and y components of v after the first rotation. rz then maps (vx,
        // vy) onto (0, vlen), the +y axis.
        vx = v * d - a * b * e - a * c * f;
        vy = c * e - b * f;
        vlen = Math.sqrt(vx * vx + vy * vy);
        
        // If vlen is 0 (v is parallel to u, or zero), rz stays the identity and only the z
        // alignment is applied.
        if( vlen > 0.0 ){
            rz[0][0] = rz[1][1] = vy/vlen;
            rz[0][1] = vx/vlen;
            rz[1][0] = -vx/vlen;
        }
        transMatrix[0][0] = v;
        transMatrix[0][2] = a;
        transMatrix[1][0] = -a * b;
        transMatrix[1][1] = c;
        transMatrix[1][2] = b * v;
        transMatrix[2][0] = -a * c;
        transMatrix[2][1]  =  -b;
        transMatrix[2][2]  =  c * v;
        transMatrix[3][0]  =  -v * x + a * (b * y + c * z);
        transMatrix[3][1]  =  -c * y + b * z;
        transMatrix[3][2]  =  -a * x - v * (b * y + c * z);
        // Right-multiplying applies rz after the alignment.
        transMatrix = matrixMultiply(transMatrix, rz);
        
        revTransMatrix[0][0]  =  v;
        revTransMatrix[0][1]  =  -a * b;
        revTransMatrix[0][2]  =  -a * c;
        revTransMatrix[1][1]  =  c;
        revTransMatrix[1][2]  =  -b;
        revTransMatrix[2][0]  = a;
        revTransMatrix[2][1]  =  b * v;
        revTransMatrix[2][2]  =  c * v;
        revTransMatrix[3][0]  =  x;
        revTransMatrix[3][1]  =  y;
        revTransMatrix[3][2]  =  z;
        // Negating the off-diagonal terms transposes rz, which gives its inverse. The inverse must
        // run before revTransMatrix, hence the left multiply.
        rz[0][1] = -rz[0][1];
        rz[1][0] = -rz[1][0];
        revTransMatrix = matrixMultiply(rz, revTransMatrix);
    }
    private static double[][] uMatrix(){
        double[][] u = { {1.0, 0.0, 0.0, 0.0}, {0.0, 1.0, 0.0, 0.0}, {0.0, 0.0, 1.0, 0.0}, {0.0, 0.0, 0.0, 1.0} };
        return u;
    }
    /**
     * Row vector times matrix: f[i] is the sum over j of r[j]*matrix[j][i].
     */
    private double[] convertVector(double[] r, double[][] matrix){
        
        double[] f = new double[4];
        
        int i, j;
        for( i = 0; i < 4; i++ ){
            f[i] = 0.0;
            for( j = 0; j < 4; j++  ){
                f[i] += r[j] * matrix[j][i];
            }
        }
        return f;
    }
    private double[][] matrixMultiply(double[][] m1, double[][] m2){
        double[][] f = new double[4][4];
        
        int i, j, k;
        for( i = 0; i < 4; i++ ){
            for( j = 0; j < 4; j++ ){
                f[i][j] = 0.0;
                for( k = 0; k < 4; k++ ){
                    f[i][j] += m1[i][k] * m2[k][j];
                }
            }
        }
        return f;
    }
}
