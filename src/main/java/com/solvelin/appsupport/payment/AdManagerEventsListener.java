/*
 * A callback interface with a single method, onAdShown.
 */
package com.solvelin.appsupport.payment;

public interface AdManagerEventsListener {
    void onAdShown();
}
