/*
 * Resolves a permission's display name, preferring its group's label fetched through the app's own
 * string lookup and falling back to the permission's own label.
 */
@file:JvmName("PermissionsUtilsKt")

package com.ei.utils

import android.content.pm.PackageManager
import com.ei.extensions.eiApplication
import com.ei.extensions.getAppString
import com.tbruyelle.rxpermissions2.Permission

/**
 * Get application language user readable permission name.
 */
@Throws(PackageManager.NameNotFoundException::class)
fun Permission.getUserReadableName(): CharSequence {
    val packageManager = eiApplication.packageManager
    val permissionInfo = packageManager.getPermissionInfo(name, 0)
    // A permission without a group is queried with an empty group name rather than null.
    val permissionGroupInfo = packageManager.getPermissionGroupInfo(permissionInfo.group.orEmpty(), 0)
    var appLabel: CharSequence? = null

    // A labelRes of zero means the group has no label resource.
    if (permissionGroupInfo.labelRes > 0) {
        appLabel = getAppString(permissionGroupInfo.labelRes)
    }

    return appLabel ?: permissionInfo.loadLabel(packageManager)
}
