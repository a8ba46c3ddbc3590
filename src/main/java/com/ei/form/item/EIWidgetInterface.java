/*
 * Exposes the Android view a form item wraps, typed per implementation.
 */
package com.ei.form.item;

import android.view.View;

public interface EIWidgetInterface <T extends View> {
    T getWidget();
}
