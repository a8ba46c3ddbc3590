/*
 * Static entry points that build FoundationContext objects from hex app and user strings, derive
 * those strings from plain identifiers, and show a fixed error dialog.
 */
package com.evdarix.foundation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Foundation {

    private static boolean sErrorMessageShown = false;

    /**
     * Closing the dialog with its button and cancelling it both finish the given context, which
     * therefore must be an Activity, or the cast fails when the user responds.
     */
    public synchronized static void errorMessage(Context context) {

        new AlertDialog.Builder(context).setMessage("L'application a détecté un problème avec ce contenu. Nous vous proposons de le supprimer et le télécharger de nouveau gratuitement. Si le problème persiste, veuillez prendre contact avec votre service client.").setPositiveButton("fermer", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) context).finish();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ((Activity) context).finish();
            }
        }).setCancelable(true).show();
    }

    /**
     * Hashes the prefix with a fixed suffix and the current output length, appending each result
     * until there are at least 34 characters, then cuts to exactly 34; null yields null.
     */
    public static String toApp(String prefix) {
        if (prefix == null) {
            return null;
        }
        String md5 = "";
        while (md5.length() < 34) {
            md5 += MD5.encode(prefix + "APP$" + md5.length());
        }
        return md5.substring(0, 34);
    }

    /**
     * Same scheme as toApp with a different suffix and a 32-character result.
     */
    public static String toUsr(String usr) {
        if (usr == null) {
            return null;
        }
        String md5 = "";
        while (md5.length() < 32) {
            md5 += MD5.encode(usr + "USR£" + md5.length());
        }
        return md5.substring(0, 32);
    }

    public static FoundationContext createContext(Context appContext) {
        return new FoundationContext(appContext, "0000000000000000000000000000000000", "00000000000000000000000000000000");
    }

    public static FoundationContext createContext(Context appContext, String app, String usr) {
        return new FoundationContext(appContext, app, usr);
    }
}
