/* Stand-in for the Lombardi langutil library: a one-argument test. */
package com.lombardi.langutil.templates;

public interface UnaryPredicate<T> {
    boolean execute(T arg);
}
