// Stand-in for Taboola's com.taboola.android.listeners.TBLClassicListener (the Taboola SDK is not served here).
package com.taboola.android.listeners;

/** The listener of a native unit (TBLClassicUnit). */
public abstract class TBLClassicListener extends TBLListener {
}
