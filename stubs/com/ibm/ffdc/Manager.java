/* Stand-in for IBM's first failure data capture (FFDC): writes the failure to java.util.logging. */
package com.ibm.ffdc;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class Manager {

    /** The capture service. */
    public static final Manager Ffdc = new Manager();

    private Manager() {
    }

    public void log(Throwable t, Object source, String className, String methodName, Object[] data) {
        Logger.getLogger("com.ibm.ffdc").logp(Level.SEVERE, className, methodName,
                "FFDC: " + t + " in " + source + ", data " + Arrays.deepToString(data), t);
    }
}
