/*
 * A mutable 2D vector whose operations change it in place, treating (x, y) like a complex number
 * for multiplication and rotation.
 */
package tool;

public class Vector2D{
    public double x;
    public double y;
    public Vector2D(){
        this.y = 0.0;
        this.x = 0.0;
    }
    public Vector2D(double x, double y){
        this.x = x;
        this.y = y;
    }
    public Vector2D(Vector2D v){
        this(v.x, v.y);
    }
    public double abs(){
        return Math.sqrt(x*x + y*y);
    }
    public void multiBy(double f){
        x *= f;
        y *= f;
    }
    /**
     * Complex multiplication by (x, y). xx holds the new x because the old this.x is still needed
     * for y. Example: (1,2) times (0,1) gives (-2,1).
     */
    public void multiBy(double x, double y){
        double xx = this.x * x - this.y * y;
        this.y = this.x * y + this.y * x;
        this.x = xx;
    }
    public void divBy(double f){
        x /= f;
        y /= f;
    }
    public void addBy(double x, double y){
        this.x += x;
        this.y += y;
    }
    public void addBy(Vector2D v){
        addBy(v.x, v.y);
    }
    public void addBy(double[] v){
        addBy(v[0], v[1]);
    }
    public void multiBy(double[] x){
        multiBy(x[0], x[1]);
    }
    public void multiBy(Vector2D v){
        multiBy(v.x, v.y);
    }
    
    public void subBy(double x, double y){
    	this.x -= x;
        this.y -= y;
    }
    public void subBy(Vector2D v){
    	subBy(v.x, v.y);
    }
    

    public void subBy(double[] v){
        subBy(v[0], v[1]);
    }
    /**
     * Rotates counterclockwise by theta radians: (1,0) rotated by pi/2 becomes (0,1), up to
     * rounding.
     */
    public void rotate(double theta){
        multiBy(Math.cos(theta), Math.sin(theta));
    }
}
