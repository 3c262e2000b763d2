/*
 * Static helpers that time the CPU use of the calling thread between checkpoints and format the
 * current date.
 */
package dorreto;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Utility {

    static long time0;
    static long time1;
    static long timeused;

    /**
     * Prints the current thread's CPU nanoseconds since the previous mark, in whole milliseconds,
     * and then resets the mark; on the first call the mark is still zero.
     */
    public static void measureCPU(String task) {
        time1 = getCPUTime();
        timeused = time1 - time0;
        System.out.println("time used for " + task + ": " + timeused / 1000000 + " ms.");
        time0 = getCPUTime();
    }

    public static long getCPUTime() {
        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        return tb.getCurrentThreadCpuTime();
    }

    public static String getDate() {
        SimpleDateFormat fmt = new SimpleDateFormat("d-MMM-yy");
        Calendar c = Calendar.getInstance();

        return fmt.format(c.getTime());
    }
}
