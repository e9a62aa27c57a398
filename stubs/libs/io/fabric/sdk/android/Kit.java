/*
 * Stand-in for the Fabric SDK's Kit (not served by any registry): the type Fabric.with takes.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
