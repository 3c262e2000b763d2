package ff;

/**
 * Function on atom pairs two bonds apart. It takes two zero parameters tagged "A": an equilibrium
 * length in A and a constant in kcal/mol/A2.
 */
class FunctionUB_13 extends ForceFieldFunction {
	
	public int rank() { return 2; }
	public int getInnerCoordTerm() { return InnerCoordManager.IC_ATOMPAIR_13; }

	public void estimate(ForceFieldItem item) {
		item.ks = new Parameter[2];
		item.ks[0] = new Parameter(0.0);
		item.ks[1] = new Parameter(0.0);
		item.tag = "A";
	}
	public String unit(int i) {
		if(i==0) return "A";
		return "kcal/mol/A2";
	}
	public void sort(String[] types, int[] ics) {
		// Orders the two types alphabetically and keeps ics aligned with them.
		if(types[0].compareTo(types[1])>0) {
			String temp = types[0];
			types[0] = types[1];
			types[1] = temp;
			int tt = ics[0];
			ics[0] = ics[1];
			ics[1] = tt;
		}
	}
}
