package sim;

import ff.ForceField;

import mol.MolecularInterface;

import tool.ErrorMessage;

/**
 * Nelder-Mead downhill simplex minimisation of the energy over the flat coordinate vector.
 */
public class DownhillSimplexMethod extends Optimizer {

    /** Edge length of the starting simplex (Angstrom). */
    private static final double STEP = 0.5;

    private int maxIterations;
    private double tolerance;

    /**
     * @param maxIterations the most simplex steps taken
     * @param tolerance     the relative spread of the simplex energies at which it stops
     */
    public DownhillSimplexMethod(int maxIterations, double tolerance) {
        this.maxIterations = maxIterations;
        this.tolerance = tolerance;
    }

    /**
     * Leaves the best point found in coords and returns its energy.
     */
    public double optimize(MolecularInterface mol, double coords[], Energy energy, ForceField ff) throws ErrorMessage {
        int n = coords.length;
        if (n == 0) return energy.addEnergy(mol, coords, ff);
        double[][] p = new double[n + 1][];
        double[] y = new double[n + 1];
        for (int i = 0; i <= n; i++) {
            p[i] = coords.clone();
            if (i > 0) p[i][i - 1] += STEP;
            y[i] = energy.addEnergy(mol, p[i], ff);
        }
        for (int iteration = 0; iteration < maxIterations; iteration++) {
            // best, worst and second worst vertices
            int lo = 0, hi = 0, nh = 0;
            for (int i = 0; i <= n; i++) {
                if (y[i] < y[lo]) lo = i;
                if (y[i] > y[hi]) hi = i;
            }
            nh = lo;
            for (int i = 0; i <= n; i++)
                if (i != hi && y[i] > y[nh]) nh = i;
            if (2 * Math.abs(y[hi] - y[lo]) <= tolerance * (Math.abs(y[hi]) + Math.abs(y[lo]) + 1e-10))
                break;

            double[] centroid = new double[n];
            for (int i = 0; i <= n; i++)
                if (i != hi)
                    for (int j = 0; j < n; j++) centroid[j] += p[i][j] / n;

            double[] reflected = move(centroid, p[hi], -1.0);
            double yr = energy.addEnergy(mol, reflected, ff);
            if (yr < y[lo]) {
                double[] expanded = move(centroid, p[hi], -2.0);
                double ye = energy.addEnergy(mol, expanded, ff);
                if (ye < yr) { p[hi] = expanded; y[hi] = ye; }
                else { p[hi] = reflected; y[hi] = yr; }
            } else if (yr < y[nh]) {
                p[hi] = reflected; y[hi] = yr;
            } else {
                double[] contracted = move(centroid, p[hi], 0.5);
                double yc = energy.addEnergy(mol, contracted, ff);
                if (yc < y[hi]) {
                    p[hi] = contracted; y[hi] = yc;
                } else {
                    // shrink every vertex towards the best one
                    for (int i = 0; i <= n; i++) {
                        if (i == lo) continue;
                        p[i] = move(p[lo], p[i], 0.5);
                        y[i] = energy.addEnergy(mol, p[i], ff);
                    }
                }
            }
        }
        int lo = 0;
        for (int i = 0; i <= n; i++)
            if (y[i] < y[lo]) lo = i;
        System.arraycopy(p[lo], 0, coords, 0, n);
        return y[lo];
    }

    /**
     * The point from + factor * (to - from).
     */
    private static double[] move(double[] from, double[] to, double factor) {
        double[] result = new double[from.length];
        for (int j = 0; j < from.length; j++)
            result[j] = from[j] + factor * (to[j] - from[j]);
        return result;
    }
}
