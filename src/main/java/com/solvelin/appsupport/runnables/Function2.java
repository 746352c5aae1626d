package com.solvelin.appsupport.runnables;

/** The result type comes first. */
public interface Function2<R, A, B> {
    R run(A a, B b);
}
