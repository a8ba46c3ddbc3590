/*
 * Base fragment that adds a tablet flag, a user path, shared navigation animations and some view
 * setup at creation time. After the parent class builds the root view, it reads the tablet flag,
 * fills in a background if there is none, and can ask the listener to recolour the status bar.
 * Subclasses change this through the should-methods, which they override.
 */
package com.e_i.presse.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.e_i.presse.R;
import com.e_i.presse.SessionData;
import com.e_i.presse.helpers.suggestion.UserPath;
import com.ncapdevi.fragnav.FragNavTransactionOptions;

public abstract class FragmentBase<T extends com.e_i.presse.core.view.FragmentBaseListener> extends com.e_i.presse.core.view.FragmentBase<T> {
  /**
   * Stays false until onCreateView has run with a non-null root view.
   */
  private boolean isTablet;
  private UserPath userPath;
  /**
   * A single static options instance is shared by all fragments and uses the same four animations
   * as ActivityBase.
   */
  private static final FragNavTransactionOptions transactionOptions = new FragNavTransactionOptions.Builder().customAnimations(R.anim.fragment_enter_animation, R.anim.fragment_exit_animation, R.anim.fragment_pop_enter_animation, R.anim.fragment_pop_exit_animation).build();

  public boolean deviceIsTablet() {
    return isTablet;
  }

  public FragNavTransactionOptions getTransactionOptions() {
    return transactionOptions;
  }

  public UserPath getUserPath() {
    return userPath;
  }

  public boolean isUserAuthenticated() {
    return SessionData.isUserAuthenticated();
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = super.onCreateView(inflater, container, savedInstanceState);

    if (rootView != null) {
      isTablet = getResources().getBoolean(R.bool.is_tablet);

      // A background set by the layout is kept; only views without one get the alternate
      // background colour.
      if (rootView.getBackground() == null) {
        rootView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background_alt));
      }

      // Subclasses return false to leave the status bar as it is.
      if (shouldFragmentChangeStatusBarState()) {
        setStatusBarColor();
      }
    }

    return rootView;
  }

  public boolean shouldFragmentChangeStatusBarState() {
    return true;
  }

  private void setStatusBarColor() {
    // Nothing happens without a listener; a listener that does not implement this package's
    // FragmentBaseListener makes the cast throw ClassCastException.
    if (listener != null) {
      ((FragmentBaseListener) listener).setStatusBarBackgroundColor(shouldStatusBarBeColorized());
    }
  }

  public boolean shouldHideBottomNavigationBar() {
    return false;
  }

  public boolean shouldStatusBarBeColorized() {
    return true;
  }

  public void setUserPath(UserPath userPath) {
    this.userPath = userPath;
  }
}
