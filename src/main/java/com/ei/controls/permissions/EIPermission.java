/*
 * Serializable description of one permission request: a display name, whether it is mandatory or
 * optional, how it is launched, the permission group, the list of platform permission strings it
 * covers, and optional metadata. Two constructors take the permission strings as either a list or
 * an array. The group helpers look up the group's label, description and icon through a
 * PackageManager, and return null after logging when the group is unknown. The class also defines
 * string constants that other code can use as keys.
 */
package com.ei.controls.permissions;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ei.utils.Log;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;

public class EIPermission implements Serializable
{
    // REQUIRED TYPE
    public static final int MANDATORY = 1;
    /**
     * MANDATORY and IMPLICIT share the value 1, and OPTIONNAL and EXPLICIT share 2, so an int
     * alone does not say which kind it is; the IntDef annotations below let lint keep the two sets
     * apart.
     */
    public static final int OPTIONNAL = 2;
    // LAUNCH TYPE
    public static final int IMPLICIT  = 1;
    public static final int EXPLICIT  = 2;

    /**
     * Fixed key strings, each prefixed with the class's full name.
     */
    public static final String NEEDED_PERMISSION = "com.ei.controls.permissions.EIPermission" +
                                                   ".NEEDED_PERMISSION";
    public static final String ORIGINAL_OPTIONS  = "com.ei.controls.permissions.EIPermission" +
                                                   ".ORIGINAL_OPTIONS";
    public static final String ORIGINAL_INTENT   = "com.ei.controls.permissions.EIPermission" +
                                                   ".ORIGINAL_INTENT";
    private final String               permissionName;
    private final int                  permissionRequiredType;
    private final int                  permissionLaunchType;
    /**
     * Comes from the service argument and may be null; it is typed Serializable so the whole
     * object can still be serialized.
     */
    private final Serializable         metaData;
    private final String               permissionGroup;
    /**
     * The list constructor keeps the caller's list, while the array constructor builds a new one.
     */
    private final ArrayList<String>    permissions;
    public static final String         ALREADY_ASKED_PERMISSION =
            "com.ei.controls.permissions.EIPermission.ALREADY_ASKED_PERMISSION";

    /**
     * @param launchType can be either EIPermission.IMPLICIT or EIPermission.EXPLICIT
     */
    public EIPermission(@NonNull final String permissionName, @EIPermissionRequiredType final int mandatory,
                        @EIPermissionLaunchType final int launchType, @NonNull final String permissionGroup,
                        @NonNull ArrayList<String> permissions, @Nullable final Serializable service)
    {
        this.permissionName = permissionName;
        permissionRequiredType = mandatory;
        this.permissionLaunchType = launchType;
        metaData = service;
        this.permissionGroup = permissionGroup;
        // The list is stored as given, so later changes by the caller show up in getPermissions.
        this.permissions = permissions;
    }

    @Retention (RetentionPolicy.SOURCE)
    @IntDef ({MANDATORY, OPTIONNAL})
    public @interface EIPermissionRequiredType
    {
    }

    @Retention (RetentionPolicy.SOURCE)
    @IntDef ({IMPLICIT, EXPLICIT})
    public @interface EIPermissionLaunchType
    {
    }

    /**
     * @param launchType can be either EIPermission.IMPLICIT or EIPermission.EXPLICIT
     */
    public EIPermission(@NonNull final String permissionName, @EIPermissionRequiredType int mandatory,
                        @EIPermissionLaunchType int launchType, @NonNull final String permissionGroup,
                        @NonNull String[] permissionNames, @Nullable final Serializable service)
    {
        this.permissionName = permissionName;
        permissionRequiredType = mandatory;
        this.permissionLaunchType = launchType;
        metaData = service;
        this.permissionGroup = permissionGroup;
        // The fixed-size list from Arrays.asList is copied into a new ArrayList, so the result can
        // grow and does not depend on the array.
        permissions = new ArrayList<>(Arrays.asList(permissionNames));
    }

    /**
     * Returned as Object, so callers cast it to the type they stored.
     */
    public Object getMetaData()
    {
        return metaData;
    }

    public String getPermissionGroup() {return permissionGroup;}

    public int getPermissionLaunchType() {return permissionLaunchType;}

    public String getPermissionName()
    {
        return permissionName;
    }

    public int getPermissionRequiredType()
    {
        return permissionRequiredType;
    }

    public CharSequence getPermissionGroupDescription(PackageManager packageManager)
    {
        try
        {
            // Flags 0 asks for no extra data; an unknown group name throws NameNotFoundException,
            // which is logged, and null is returned.
            return packageManager.getPermissionGroupInfo(permissionGroup, 0).loadDescription(packageManager);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(e);
            return null;
        }
    }

    public CharSequence getPermissionGroupLabel(PackageManager packageManager)
    {
        try
        {
            // Same lookup and null-on-unknown-group rule as the description.
            return packageManager.getPermissionGroupInfo(permissionGroup, 0).loadLabel(packageManager);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(e);
            return null;
        }
    }

    public Drawable getPermissionIcon(PackageManager packageManager)
    {
        try
        {

            // Same lookup and null-on-unknown-group rule as the description.
            return packageManager.getPermissionGroupInfo(permissionGroup, 0).loadIcon(packageManager);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(e);
            return null;
        }
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<String> getPermissions()
    {
        return permissions;
    }

    @Override
    public String toString() { return "EIPermission: " + getPermissionName(); }
}
