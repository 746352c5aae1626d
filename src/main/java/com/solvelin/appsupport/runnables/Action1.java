/*
 * A callback taking one argument of type A and returning nothing.
 */
package com.solvelin.appsupport.runnables;

public interface Action1<A> {
    void call(A a);
}
