/*
 * Holds a single shared constant, AD_COUNT_LIMIT, fixed at 100.
 */
package com.galsavik.digitalsignageTv.mvvm.data;

public final class AdsLogDaoKt {
    public static final int AD_COUNT_LIMIT = 100;
}
