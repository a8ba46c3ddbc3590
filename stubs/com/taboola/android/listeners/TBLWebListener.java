// Stand-in for Taboola's com.taboola.android.listeners.TBLWebListener (the Taboola SDK is not served here).
package com.taboola.android.listeners;

/** The listener of a web unit (TBLWebUnit). */
public abstract class TBLWebListener extends TBLListener {
}
