package ff;

import java.util.ArrayList;

import tool.ErrorMessage;

/**
 * This is a base class for angle definitions in force fields. Functions which defines angle should 
 * derive from this class.
 *
 */
public abstract class FunctionAngle extends ForceFieldFunction{
	
	/**
	 * Adds one error, on top of the base checks, unless there are exactly three atom types.
	 */
	public int check(ForceFieldItem item, ArrayList<Exception> error){
		int result = super.check(item, error);
		if (item.atoms.length != 3){ 
			error.add(new ErrorMessage("require 3 atom type in force field item " + item.toString()));
			result++;
		}
		return result;
	}
	
	@Override
	public int rank() {return 3;}
	
  /**
   *  sort angle in order, for example, X-C-Y, if X > Y
   *  then X and Y are swapped. 
   *  
   *  @param atomTypes
   */
	@Override
	public void sort(String[] atomTypes, int[] ics){
		// Only the outer types are swapped, and the indices move with them. For example, O-C-H
		// becomes H-C-O, while the center stays in place.
		if (atomTypes[0].compareTo(atomTypes[2]) > 0){
			String temp = atomTypes[0];
			atomTypes[0] = atomTypes[2]; atomTypes[2] = temp;
			int tempIc = ics[0];
			ics[0] = ics[2]; ics[2] = tempIc;
		}
	}
	
	@Override
	public int getInnerCoordTerm(){ return InnerCoordManager.IC_ANGLE; }

}
