package ff;

import java.util.ArrayList;

import tool.ErrorMessage;

/**
 * This is a base class for bond definitions in force fields. Functions which defines bond should 
 * derive from this class. 
 *
 */
public abstract class FunctionBond extends ForceFieldFunction{

	/**
	 * Adds one error, on top of the base checks, unless there are exactly two atom types.
	 */
	public int check(ForceFieldItem item, ArrayList<Exception> error){
		int result = super.check(item, error);
		if (item.atoms.length != 2){ 
			error.add(new ErrorMessage("Require 2 atom types in force field item " + item.toString()));
			result++;
		}
		return result;
	}
	
	@Override
	public int rank(){ return 2; }
	
	@Override
	public int getInnerCoordTerm(){ return InnerCoordManager.IC_BOND; }
	
  /**
   *  sort bond inorder, for example, X-Y, if X > Y
   *  then X and Y are swapped. 
   *  
   *  @param atomtypes
   */
	@Override
	public void sort(String[] atomtypes, int[] ics){
		// The indices are swapped with the types so each index stays with its type. For example,
		// O-C becomes C-O.
		if (atomtypes[0].compareTo(atomtypes[1]) > 0){
			String temp = atomtypes[0];
			atomtypes[0] = atomtypes[1]; atomtypes[1] = temp;
			int tempIc = ics[0];
			ics[0] = ics[1]; ics[1] = tempIc;
		}		
	}

}
