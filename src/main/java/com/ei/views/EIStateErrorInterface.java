package com.ei.views;

/**
 * A view that can be put in the error state (R.attr.state_error).
 */
public interface EIStateErrorInterface {
    boolean isInError();

    void setInError(boolean isInError);
}
