// Stand-in for io.fabric.sdk.android.Kit, which no registry serves: the base of the kits Fabric.with accepts.
package io.fabric.sdk.android;

public abstract class Kit {
}
