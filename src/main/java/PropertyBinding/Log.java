/*
 * Prints a timestamped, prefixed line to standard error, locking it so lines don't interleave.
 */
package PropertyBinding;

public class Log {
    public static void write(Object PFX, String msg) {
	synchronized (System.err) {
	    System.err.print(System.currentTimeMillis());
	    System.err.println("  ::  " + PFX + "  ::  " + msg);
	}
    }
}
