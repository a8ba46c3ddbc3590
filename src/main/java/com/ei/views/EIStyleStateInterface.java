package com.ei.views;

/**
 * A view that applies the text appearance of its current state (default, pressed, focus, error, disabled, selected).
 */
public interface EIStyleStateInterface {
    void refreshStyleState();
}
