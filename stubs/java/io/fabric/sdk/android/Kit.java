/*
 * Stand-in for Fabric's kit type (Fabric and Crashlytics are not served by a registry): a kit
 * that Fabric.with starts.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
