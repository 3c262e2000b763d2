/*
 * Whole-molecule term with one zero parameter in kcal/mol. getItems returns a single item built
 * from the term alone, whatever the molecule, and sort has nothing to reorder.
 */
package ff;

import mol.MolecularInterface;

public class FunctionBase extends ForceFieldFunction {
	
	public void estimate(ForceFieldItem item){
		item.ks = new Parameter[1];
		item.ks[0] = new Parameter(0.0);
		item.tag = "A";
	}
	@Override
	public ForceFieldItem[] getItems( int term, MolecularInterface mol ){
		ForceFieldItem[] result = new ForceFieldItem[1];
		result[0] = new ForceFieldItem(term);
		return result;
	}
	
	@Override
	public int rank(){ return 1; }
	
	public String unit(int i){
		return "kcal/mol";
	}
	
	@Override
	public int getInnerCoordTerm(){ return InnerCoordManager.IC_MOL; }

	@Override
	public void sort( String[] types, int[] ics ) {}
	
}
