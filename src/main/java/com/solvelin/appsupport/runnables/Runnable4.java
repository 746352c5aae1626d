/*
 * A callback taking four arguments, of types A to D, returning nothing.
 */
package com.solvelin.appsupport.runnables;

public interface Runnable4<A, B, C, D> {
    void run(A a, B b, C c, D d);
}
