package android.support.multidex;

import android.app.Application;

/**
 * Stand-in for the support MultiDexApplication: a plain Application (MultiDex.install is a no-op
 * here).
 */
public class MultiDexApplication extends Application {
}
