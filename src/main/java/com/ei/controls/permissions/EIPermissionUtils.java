package com.ei.controls.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ei.EIApplication;
import com.ei.controls.activities.EIActivity;
import com.ei.preferences.EIPreferences;
import com.ei.utils.Log;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Static helpers that decide which EIPermissions still need to be requested.
 */
public class EIPermissionUtils
{
    @Nullable
    public static ArrayList<EIPermission> checkPermissions(@NonNull final Context context,
                                                           @Nullable final Collection<EIPermission> permissions)
    {
        // Skips optional permissions that were already asked for.
        return checkPermissions(context, permissions, true);
    }

    @Nullable
    public static ArrayList<EIPermission> checkPermissionsFromIntent(@NonNull final Context context,
                                                                     @NonNull final Intent intent)
    {
        // Stays null if the target is not an EIActivity or any lookup step throws; callers treat
        // null as "nothing to ask".
        ArrayList<EIPermission> permissions = null;
        try
        {
            // resolveActivity returns null when no activity matches, and the resulting
            // NullPointerException is caught below.
            Class classFromLaunchIntent = Class.forName(intent.resolveActivity(context.getPackageManager())
                                                              .getClassName());
            if (EIActivity.class.isAssignableFrom(classFromLaunchIntent))
            {
                // getMethod finds only public methods. The method is invoked with a null receiver,
                // so it must be static, and its result is cast without a check.
                Method getPermissionsMethod = classFromLaunchIntent.getMethod("getPermissions");
                // getPermissions is static, hence the null receiver
                permissions = checkPermissions(context, (ArrayList<EIPermission>) getPermissionsMethod.invoke(null));
            }
            else
            {
                return null;
            }

        }
        catch (NullPointerException | ClassNotFoundException | InvocationTargetException | IllegalAccessException | NoSuchMethodException e)
        {
            Log.w("An exception occured while trying to fetch required permissions from Intent." + " Assume no permissions are needed.");
            Log.w(e);
        }
        return permissions;
    }

    public static boolean hasExplicitPermission(@Nullable final Collection<EIPermission> permissions)
    {
        // Null or empty input gives false, as in the two helpers below.
        if (permissions != null && !permissions.isEmpty())
        {
            for (EIPermission permission : permissions)
            {
                if (permission.getPermissionLaunchType() == EIPermission.EXPLICIT)
                {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasMandatoryPermission(@Nullable final Collection<EIPermission> permissions)
    {
        if (permissions != null && !permissions.isEmpty())
        {
            for (EIPermission permission : permissions)
            {
                if (permission.getPermissionRequiredType() == EIPermission.MANDATORY)
                {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasOptionalPermission(@Nullable final Collection<EIPermission> permissions)
    {
        if (permissions != null && !permissions.isEmpty())
        {
            for (EIPermission permission : permissions)
            {
                if (permission.getPermissionRequiredType() == EIPermission.OPTIONNAL)
                {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasPermissionInManifest(Context context, String permissionName)
    {
        String packageName = context.getPackageName();
        PackageInfo packageInfo;
        try
        {
            packageInfo = context.getPackageManager()
                                 .getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            // requestedPermissions is null when the manifest declares no permissions.
            if (permissions != null && permissions.length > 0)
            {
                for (String permission : permissions)
                {
                    if (permission.equals(permissionName))
                    {
                        return true;
                    }
                }
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(e);
        }
        return false;
    }

    public static void setPermissionViewed(@NonNull final EIPreferences preferences,
                                           @Nullable final Collection<EIPermission> permissions)
    {
        // Adds names to the stored already-asked set without removing any.
        if (permissions != null && !permissions.isEmpty())
        {
            // get hashset
            @SuppressWarnings ("unchecked")
            Set<String> permissionHashset = (Set<String>) preferences.retrieveObject(EIPermission.ALREADY_ASKED_PERMISSION,
                                                                                    TypeToken.get(HashSet.class),
                                                                                    new HashSet<String>());
            for (EIPermission permission : permissions)
            {
                permissionHashset.add(permission.getPermissionName());
            }
            // save hashset
            preferences.storeObject(EIPermission.ALREADY_ASKED_PERMISSION, permissionHashset);
        }
    }

    /**
     * Returns null for null or empty input; otherwise returns a list, which may be empty, of the
     * permissions to request. Granted permissions are removed from the already-asked set. If they
     * are revoked later, they will be asked for again.
     */
    @Nullable
    public static ArrayList<EIPermission> checkPermissions(@NonNull final Context context,
                                                           @Nullable final Collection<EIPermission> permissions,
                                                           final boolean checkAlreadyAskedPermission)
    {
        if (permissions != null && !permissions.isEmpty())
        {
            ArrayList<EIPermission> permissionsToAsk = new ArrayList<>(permissions.size());
            // get preferences
            EIPreferences preferences = null;
            try
            {
                // Any failure along this chain leaves preferences null. An empty set is then used
                // and nothing is saved.
                preferences = EIApplication.getApplication()
                                           .getCurrentActivity()
                                           .getPreferences();
            }
            catch (Exception e)
            {
                Log.w("Exception while fetching preferences ; we will assume that no permissions have already been asked");
            }
            // get hashset
            Set<String> permissionHashset;
            if (preferences != null)
            {
                //noinspection unchecked
                permissionHashset = (Set<String>) preferences.retrieveObject(EIPermission.ALREADY_ASKED_PERMISSION,
                                                                             TypeToken.get(HashSet.class),
                                                                             new HashSet<String>());
            }
            else
            {
                permissionHashset = new HashSet<>();
            }
            // iterate permissions we have to ask
            for (EIPermission eiPermission : permissions)
            {
                // Starting at GRANTED means an EIPermission with no Android permissions counts as
                // granted.
                int permissionCheck = PackageManager.PERMISSION_GRANTED;
                for (String permission : eiPermission.getPermissions())
                {
                    permissionCheck = ContextCompat.checkSelfPermission(context, permission);
                    if (permissionCheck == PackageManager.PERMISSION_DENIED)
                    {
                        // One denied Android permission makes the whole EIPermission denied.
                        break;
                    }
                }
                if (permissionCheck == PackageManager.PERMISSION_DENIED)
                {
                    // Skipped only when the already-asked check is on, the permission is optional,
                    // and its name is already in the set. Mandatory permissions are always asked.
                    if (!checkAlreadyAskedPermission || eiPermission.getPermissionRequiredType() != EIPermission.OPTIONNAL || !permissionHashset.contains(
                            eiPermission.getPermissionName()))
                    {
                        permissionsToAsk.add(eiPermission);
                    }
                }
                else if (permissionCheck == PackageManager.PERMISSION_GRANTED)
                {
                    // Other check results leave the set unchanged.
                    permissionHashset.remove(eiPermission.getPermissionName());
                }
            }
            // save hashset
            if (preferences != null)
            {
                preferences.storeObject(EIPermission.ALREADY_ASKED_PERMISSION, permissionHashset);
            }
            return permissionsToAsk;
        }
        return null;
    }
}
