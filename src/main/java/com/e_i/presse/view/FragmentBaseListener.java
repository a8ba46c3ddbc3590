/*
 * Listener contract with a status bar colour callback, which FragmentBase calls with its colourise
 * flag.
 */
package com.e_i.presse.view;

public interface FragmentBaseListener extends com.e_i.presse.core.view.FragmentBaseListener {
  void setStatusBarBackgroundColor(boolean shouldColorize);
}
