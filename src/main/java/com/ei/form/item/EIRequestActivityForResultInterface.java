/*
 * A callback through which an implementer receives an activity result: the request code, the
 * result code and the returned Intent.
 */
package com.ei.form.item;

import android.content.Intent;

public interface EIRequestActivityForResultInterface {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
