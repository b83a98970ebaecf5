package com.my.target;

/**
 * Stand-in for the ad service's promo block of a banner (its SDK is not built here).
 */
public final class Promo {
}
