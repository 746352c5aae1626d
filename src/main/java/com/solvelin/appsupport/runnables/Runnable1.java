/*
 * A callback with one argument of type A and no result.
 */
package com.solvelin.appsupport.runnables;

public interface Runnable1<A> {
    void run(A a);
}
