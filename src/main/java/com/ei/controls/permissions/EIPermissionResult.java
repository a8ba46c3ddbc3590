/*
 * Unchangeable result of a permission request: the caller's request code, one of four outcome
 * codes (success, partial success, failure, cancel) and the permissions that were denied.
 */
package com.ei.controls.permissions;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class EIPermissionResult
{
    public static final int            SUCCESS = 0;
    public static final int            PARTIAL_SUCCESS = 1;
    public static final int            FAILED = 2;
    public static final int            CANCEL = 3;

    public final int result;
    public final   int                    requestCode;
    /**
     * Stored exactly as passed; the constructor does not check it against the outcome code.
     */
    public final   ArrayList<EIPermission> deniedPermissions;

    public EIPermissionResult(int requestCode, @Result int result, ArrayList<EIPermission> deniedPermissions)
    {
        this.requestCode = requestCode;
        this.result = result;
        this.deniedPermissions = deniedPermissions;
    }

    /**
     * Source-only IntDef that lets lint check result arguments against the four codes.
     */
    @Retention (RetentionPolicy.SOURCE)
    @IntDef ({SUCCESS,
              PARTIAL_SUCCESS,
              FAILED,
              CANCEL})
    public @interface Result
    {
    }
}
