// Stand-in for Fabric (not served here): starting kits only logs them.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final Fabric instance = new Fabric();

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            // Only logged; Fabric initializes the kits.
            Log.i("Fabric", "Started kit " + kit.getClass().getSimpleName());
        }
        return instance;
    }
}
