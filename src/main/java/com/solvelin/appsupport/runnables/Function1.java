package com.solvelin.appsupport.runnables;

/** The result type comes first. */
public interface Function1<R, A> {
    R run(A a);
}
