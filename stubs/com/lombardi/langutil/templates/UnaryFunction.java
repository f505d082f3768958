/* Stand-in for the Lombardi langutil library: a one-argument function that may throw. */
package com.lombardi.langutil.templates;

public interface UnaryFunction<A, R, E extends Exception> {
    R execute(A arg) throws E;
}
