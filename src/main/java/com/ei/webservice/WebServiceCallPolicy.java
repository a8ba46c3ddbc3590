package com.ei.webservice;

/**
 * Bit flags combined with |, e.g. HANDLE_LOADING | BLOCK_UI = 5.
 */
public class WebServiceCallPolicy {
    public static final int NONE = 0;
    /**
     * flag to handle loading status on ui
     */
    public static final int HANDLE_LOADING = 1 << 0;

    /**
     * flag to handle webservice ui errors
     */
    public static final int HANDLE_ERRORS = 1 << 1;

    /**
     * flag to block any ui when a webservice is running
     */
    public static final int BLOCK_UI = 1 << 2;
    public static final int DO_BACK_ON_ERROR = 1 << 4;
    public static final int IGNORE_RELOAD_VIEW = 1 << 5;

    public static final boolean handleLoading(int policy ) {
        return isAble(policy, HANDLE_LOADING);
    }

    public static final boolean handleErrors(int policy ) {
        return isAble(policy, HANDLE_ERRORS);
    }

    public static final boolean blockUI(int policy) {
        return isAble(policy, BLOCK_UI);
    }

    public static final boolean doBackOnError(int policy) {
        return isAble(policy, DO_BACK_ON_ERROR);
    }

    public static final boolean ignoreReloadView(int policy) {
        return isAble(policy, IGNORE_RELOAD_VIEW);
    }
    /**
     * True only if every bit of value is set: isAble(5, 4) is true and isAble(5, 6) is false.
     * Every policy passes NONE.
     */
    public static final boolean isAble(int policy, int value) {
        return (policy & value) == value;
    }

}
