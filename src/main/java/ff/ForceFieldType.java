/*
 * Holds a force field's name, the term ids of its nonbond, bond, angle, torsion and out-of-plane
 * parts, and six scale factors. The first two scale factors are read as 1-4 scales for van der
 * Waals and Coulomb. Instances are looked up by name through ForceFieldManager.
 */
package ff;

public final class ForceFieldType{

	public int getNonbondTerm(){ return terms[0]; }
	public int getBondTerm(){ return terms[1]; }
	public int getAngleTerm(){ return terms[2]; }
	public int getTorsionTerm(){ return terms[3]; }
	public int getOOPATerm(){ return terms[4]; }
	public String getName(){ return name; }
	private String name;
	
	public final int[] getAllTerms(){ return terms;}	
	/**
	 * Indices 0 to 4 hold the nonbond, bond, angle, torsion and out-of-plane ids. The array is
	 * stored and returned without copying.
	 */
	private int[] terms;
	
	public static ForceFieldType getType(String type){
		return ForceFieldManager.getInstance().getType(type);
	}
	
	public ForceFieldType(String name, int[] terms){
		this.name = name;
		this.terms = terms;		
	}
	public ForceFieldType(String name, int[] terms, double[] scales){
		this(name, terms);
		// Only as many scales as both arrays hold are copied, and the rest keep the defaults 1, 1,
		// 0, 0, 0, 0.
		for (int i=0;i<scales.length && i<this.scales.length;i++) this.scales[i] = scales[i];
	}
	public double getScale14VDW(){ return scales[0]; }
	public double getScale14Coulomb(){ return scales[1]; }
	public double[] getAllScales(){ return scales; }
	private double[] scales = {1.0, 1.0, 0.0, 0.0, 0.0, 0.0};	
	
	public boolean isEssential(ForceFieldItem item){
		// Only the first four terms count, so out-of-plane items are not essential.
		if ((item.term == terms[0]) || (item.term == terms[1]) || (item.term == terms[2]) || (item.term == terms[3])){
			return true;
		} else {
			return false;
		}
	}
	
}
