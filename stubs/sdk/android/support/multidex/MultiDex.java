package android.support.multidex;

import android.content.Context;

/**
 * Stand-in for the support MultiDex library. The classes are on one class path here (and the real
 * install fails under Robolectric), so install does nothing.
 */
public class MultiDex {

    public static void install(Context context) {
    }
}
