package dorreto;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import tool.WindowsTool;

/**
 * Runs MainApplet as a standalone desktop application inside its own frame.
 */
public class DorreTo {
    public DorreTo() {
        JFrame frame = new JFrame("DorreTo 0.1");
        frame.addWindowListener(
            new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    // With no browser to stop the applet, closing the frame ends the JVM.
                    System.exit(0);
                }
            });

        // ---Create an instance of the applet.
        MainApplet appObj = new MainApplet();
        // Set before init() and start() run.
        appObj.isApplication = true;

        // ---Set the size of the applet.
        appObj.setSize(800, 600);

        // ---Call applet's lifecycle methods.
        appObj.init();
        appObj.start();
        appObj.setFrame(frame);
        // ---Add the applet to the content pane of the TopLevel window.
        frame.getContentPane().add(appObj);

        // ---Set the size of the frame.
        frame.setSize(800, 600);
        frame.validate();

        // ---Center the window on the screen.
        WindowsTool.centerWindow(frame);

        frame.setVisible(true);
    }

    public static void main(String[] args) {
        new DorreTo();
    }
}
