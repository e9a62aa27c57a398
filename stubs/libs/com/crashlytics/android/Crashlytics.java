/*
 * Stand-in for the Crashlytics kit (not served by any registry): a kit that reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
