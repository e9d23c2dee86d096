package io.fabric.sdk.android;

/**
 * Stand-in for a kit of the Fabric crash-reporting service, which is not served. A kit is only
 * handed to Fabric.with.
 */
public abstract class Kit {
}
