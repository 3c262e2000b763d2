/*
 * Base for single-atom terms. check adds one error when an item does not have exactly one atom
 * type, sort leaves the order alone because there is nothing to swap, and rank is 1.
 */
package ff;

import java.util.ArrayList;

import tool.ErrorMessage;

public abstract class FunctionAtom extends ForceFieldFunction{

	public int check(ForceFieldItem item, ArrayList<Exception> error){
		int result = super.check(item, error);
		if (item.atoms.length != 1){
			error.add(new ErrorMessage("Require 1 atom type in force field item " + item.toString()));
			result++;
		}
		return result;
	}
	
	/**
	 * This overload reports nothing and returns null. Errors are collected through the list-based
	 * check instead.
	 */
	public ErrorMessage[] check(ForceFieldItem item){
		return null;
	}
	
	@Override
	public int getInnerCoordTerm(){ return InnerCoordManager.IC_ATOM; }
	
	@Override
	public int rank() {return 1;}

	@Override
	public void sort( String[] atoms, int[] ics ) {}
	
}
