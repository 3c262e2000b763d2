/*
 * Shows a non-modal "please wait" dialog with an indeterminate progress bar while a long job runs,
 * using one background thread held in a static field. startJob creates and starts the thread,
 * setText changes its message, and stopJob tells it to close, so calls pair one start with one
 * stop. The dialog appears only if the job is still running after the idle delay, so short jobs
 * show nothing.
 */
package tool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class WaitMonitor{
    public static void startJob(Component frame, String infos, long idle){
    	// Only one monitor may be active at a time; with assertions enabled, a second start before
    	// stopJob fails.
    	assert(thread == null);
        thread = new WaitMonitorDialog(frame, infos, idle);
        thread.startMonitor();
    }
    public static void startJob(Component frame, String infos){
    	startJob(frame, infos, 40);
    }
    public static void startJob(Component frame){
    	startJob(frame, "  Working, please wait...");
    }
    
    /**
     * Only sets the flag; the thread notices within about 100 ms and disposes the dialog itself.
     * Also resets the calling thread to normal priority.
     */
    public static void stopJob(){
    	if(thread != null){
			thread.stopMonitor();
			thread = null;
			Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
    	}
	}
	/**
	 * Ignored when no monitor is running.
	 */
	public static void setText(String information){
		if(thread != null){
			thread.setText(information);
		}
	}
    
    private static WaitMonitorDialog thread = null;
    
    private static class WaitMonitorDialog extends Thread{
        /**
         * volatile so that the polling loop sees the flag written by stopMonitor on the caller's
         * thread.
         */
        private volatile boolean isRunning = true;
        
        private long idle;
        
        private JDialog waitWindow;
        
        private JLabel infoLabel;
        /**
         * startJob selects this constructor, since it passes a Component.
         */
        public WaitMonitorDialog(Component parent, String infos, long idle) {
            this.idle = idle;
            waitWindow = WindowsTool.createDialogWithOwner(parent);
            // The owner helper returns a modal dialog. Making it non-modal keeps setVisible(true)
            // from blocking the monitor thread.
            waitWindow.setModal(false);
            waitWindow.setLayout(new BorderLayout());
            JPanel stringPanel = new JPanel();
            infoLabel = new JLabel(infos);
            stringPanel.add(infoLabel);
            waitWindow.add(stringPanel, BorderLayout.NORTH);
            JProgressBar indeterminateBar = new JProgressBar(0, 100);
            indeterminateBar.setPreferredSize(new Dimension(250, 20));
            indeterminateBar.setIndeterminate(true);
            JPanel barPanel = new JPanel();
            barPanel.add(indeterminateBar);
            waitWindow.add(barPanel, BorderLayout.CENTER);
            waitWindow.pack();
            WindowsTool.centerWindow(waitWindow);
        }
        public WaitMonitorDialog(JFrame frame, String infos, long idle) {
            this.idle = idle;
            waitWindow = new JDialog(frame);
            waitWindow.setLayout(new BorderLayout());
            JPanel stringPanel = new JPanel();
            stringPanel.add(new JLabel(infos));
            waitWindow.add(stringPanel, BorderLayout.NORTH);
            JProgressBar indeterminateBar = new JProgressBar(0, 100);
            indeterminateBar.setPreferredSize(new Dimension(250, 20));
            indeterminateBar.setIndeterminate(true);
            JPanel barPanel = new JPanel();
            barPanel.add(indeterminateBar);
            waitWindow.add(barPanel, BorderLayout.CENTER);
            waitWindow.pack();
            WindowsTool.centerWindow(waitWindow);

        }
        public void startMonitor() {
            isRunning = true;
            start();
        }
        @Override
        public void run() {
            try {
                // Waits idle milliseconds first, so with the default of 40 a job stopped sooner
                // never shows the window.
                Thread.sleep(idle);
                if (isRunning) {
                    waitWindow.setVisible(true);
                }
                // Polls every 100 ms until stopMonitor clears the flag.
                while (isRunning) {
                    Thread.sleep(100);
                }

                waitWindow.dispose();
            } catch (Exception error) {
                if (waitWindow.isVisible()) {
                    waitWindow.dispose();
                }
            }
        }
        public void stopMonitor() {
            isRunning = false;
        }
		public void setText(String information) {
			infoLabel.setText(information);
		}
    }
}
