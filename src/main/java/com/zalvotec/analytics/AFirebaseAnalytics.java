package com.zalvotec.analytics;

/**
 * Placeholder for a Firebase Analytics implementation of the analytics
 */
class AFirebaseAnalytics { 
}
