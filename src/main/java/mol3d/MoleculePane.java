/*
 * Draws a molecule in a projection that drops z. setup stores the model and calls centerView,
 * which sets the shared center and scale that screenX and screenY use to map model x and y to
 * pixels. centerAtoms moves the coordinates themselves and then refits the view. paintComponent
 * draws the bonds first and then the atoms sorted by z, and reads the static Options on each
 * paint, so a change there shows at the next repaint; cleanup drops the model and leaves an empty
 * black panel.
 */
package mol3d;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JPanel;

import mol.Atom;
import mol.Bond;
import mol.Element;
import mol.MolecularModel;

/**
 * Shows a molecule projected on the screen plane: bonds as lines, and with Options.viewStyle 1
 * atoms as balls; Options.labelOption picks the text drawn at each atom.
 */
public class MoleculePane extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until setup and again after cleanup; centerView, centerAtoms and paintComponent test
	 * for null before using it.
	 */
	private MolecularModel molecule = null;
	/** Pixels per Angstrom and the model point shown at the panel's centre. */
	private double scale = 1.0;
	/**
	 * Set by centerView to the midpoint of the bounding box; its z entry is filled but only x and
	 * y are read.
	 */
	private double[] center = new double[3];

	public MoleculePane(int width, int height) {
		super();
		setPreferredSize(new Dimension(width, height));
		setBackground(Color.BLACK);
	}

	public void setup(MolecularModel mol) {
		molecule = mol;
		centerView();
	}

	public MolecularModel getMolecule() {
		return molecule;
	}

	public void cleanup() {
		molecule = null;
		repaint();
	}

	/**
	 * Fits the whole molecule in the panel; the coordinates are not changed.
	 */
	public void centerView() {
		MolecularModel mol = molecule;
		if (mol == null || mol.countAtoms() == 0) {
			repaint();
			return;
		}
		// Cloned so that the running min and max do not overwrite the first atom's coordinates.
		double[] min = mol.getAtom(0).x.clone();
		double[] max = mol.getAtom(0).x.clone();
		for (int i = 1; i < mol.countAtoms(); i++) {
			for (int j = 0; j < 3; j++) {
				min[j] = Math.min(min[j], mol.getAtom(i).x[j]);
				max[j] = Math.max(max[j], mol.getAtom(i).x[j]);
			}
		}
		for (int j = 0; j < 3; j++)
			center[j] = (min[j] + max[j]) / 2;
		// Only the x and y spans count, since z is projected away; the floor of 1.0 keeps one atom
		// or a straight chain from giving zero extent, and 4.0 adds 2 on each side. Example: spans
		// 3 and 5 give extent 9, and a 450-pixel panel gives scale 50.
		double extent = Math.max(Math.max(max[0] - min[0], max[1] - min[1]), 1.0) + 4.0;
		// Before layout the panel's size is 0, so the size given to the constructor is used
		// instead.
		int w = getWidth() > 0 ? getWidth() : getPreferredSize().width;
		int h = getHeight() > 0 ? getHeight() : getPreferredSize().height;
		scale = Math.min(w, h) / extent;
		repaint();
	}

	/**
	 * Moves the atom coordinates so that the molecule's centre is the origin.
	 */
	public void centerAtoms() {
		MolecularModel mol = molecule;
		if (mol == null || mol.countAtoms() == 0) return;
		double[] c = new double[3];
		int n = mol.countAtoms();
		// The centre here is the plain mean of the positions, not the box midpoint that centerView
		// uses, so the view's centre afterwards need not be the origin.
		for (int i = 0; i < n; i++)
			for (int j = 0; j < 3; j++)
				c[j] += mol.getAtom(i).x[j] / n;
		// Changes the model's own coordinate arrays in place.
		for (int i = 0; i < n; i++)
			for (int j = 0; j < 3; j++)
				mol.getAtom(i).x[j] -= c[j];
		centerView();
	}

	private int screenX(Atom a) {
		// Screen rows grow downward, which is why screenY subtracts the y offset while x adds it.
		return (int) Math.round(getWidth() / 2 + (a.x[0] - center[0]) * scale);
	}

	private int screenY(Atom a) {
		return (int) Math.round(getHeight() / 2 - (a.x[1] - center[1]) * scale);
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// A final local so the sort's lambda can capture it.
		final MolecularModel mol = molecule;
		if (mol == null) return;
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.LIGHT_GRAY);
		// Bonds go first so that balls drawn later cover the line ends.
		for (int i = 0; i < mol.countBonds(); i++) {
			Bond b = mol.getBond(i);
			g.drawLine(screenX(b.getAtom(0)), screenY(b.getAtom(0)), screenX(b.getAtom(1)), screenY(b.getAtom(1)));
		}
		// Atoms far from the viewer are drawn first.
		Integer[] order = new Integer[mol.countAtoms()];
		for (int i = 0; i < order.length; i++) order[i] = i;
		Arrays.sort(order, Comparator.comparingDouble(i -> mol.getAtom(i).x[2]));
		for (int k = 0; k < order.length; k++) {
			int i = order[k];
			Atom a = mol.getAtom(i);
			int x = screenX(a), y = screenY(a);
			Element e = a.element();
			if (Options.viewStyle == 1 && e != null) {
				// vdwDia over 200, times 0.6 and the zoom, never below 2 pixels. Example: vdwDia
				// 300 at scale 50 gives 300/200*50*0.6 = 45.
				int r = (int) Math.max(2, e.vdwDia / 200.0 * scale * 0.6);
				// colorIndex is used as a packed RGB value.
				g.setColor(new Color(e.colorIndex));
				g.fillOval(x - r, y - r, 2 * r, 2 * r);
				g.setColor(Color.DARK_GRAY);
				g.drawOval(x - r, y - r, 2 * r, 2 * r);
			}
			String label = null;
			// Any value outside 1 to 4, the default 0 included, leaves label null and draws no
			// text.
			switch (Options.labelOption) {
			case 1: label = a.getType(); break;
			case 2: label = String.format("%.3f", a.partialCharge); break;
			case 3: label = Integer.toString(a.formalCharge); break;
			// i comes from order, so the number shown is the atom's index in the model, not its
			// drawing rank.
			case 4: label = a.symbol() + i; break;
			}
			if (label != null) {
				g.setColor(Color.YELLOW);
				g.drawString(label, x + 3, y - 3);
			}
		}
	}
}
