/*
 * Sample mean and sample standard deviation of a double array.
 */
package tool;

public class MathTool {
	public static double average(double[] v) {
		double result = 0;

		for (int i = 0; i < v.length; i++) {
			result += v[i];
		}

		// An empty array gives 0/0, which is NaN.
		result = result / v.length;

		return result;
	}
	
	public static double stderr(double[] v, double avg) {
		double result = 0;

		for (int i = 0; i < v.length; i++) {
			result += (v[i]-avg)*(v[i]-avg);
		}

		// Divides by n-1: values 1, 2, 3 with mean 2 give sqrt(2/2) = 1, and a single value gives
		// 0/0, which is NaN.
		result = result / (v.length-1);
		result = Math.sqrt(result);

		return result;
	}
}
