/*
 * Holds two fixed integer resource ids as compile-time constants.
 */
package com.galsavik.digitalsignageTv;

/**
 * Raw resource ids.
 */
public final class ResourceIds {

    public static final int resIdOne = 2131428785;
    public static final int resIdTwo = 2131429000;

}
