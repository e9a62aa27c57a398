/*
 * Stand-in for the Fabric SDK (not served by any registry): starting it with kits only notes the
 * kits in the log; no crash report is ever sent.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "started " + kit.getClass().getSimpleName());
        }
    }
}
