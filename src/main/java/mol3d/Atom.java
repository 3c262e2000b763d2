package mol3d;

/**
 * An atom of the 3D view that also keeps its DFF atom type.
 */
public class Atom {
	public String dffType;
}
