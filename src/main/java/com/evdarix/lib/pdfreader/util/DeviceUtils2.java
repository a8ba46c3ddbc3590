/*
 * Holds a tablet check and a builder that turns a mailto URI into an ACTION_SENDTO intent. The
 * builder takes recipients before '?', an optional cc right after it, and subject, body and bcc
 * from '&'-separated pairs. It then splits each address list on commas and puts everything in
 * intent extras.
 */
package com.evdarix.lib.pdfreader.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class DeviceUtils2 {

    public static boolean isTablet(@NonNull Context context)
    {
        Resources resources = context.getResources();
        int smallestScreenWidthDp = resources.getConfiguration().smallestScreenWidthDp;
        // The boundary is exclusive, so a smallest width of exactly 600dp counts as a phone.
        return smallestScreenWidthDp > 600;
    }

    public static Intent createMailIntent(String mailUri) throws UnsupportedEncodingException{
        mailUri = mailUri.replaceFirst("(?i)mailto:", "");
        String[] datas = mailUri.split("&");

        String toAddr = mailUri;

        String ccAddr = null;
        String subjectVal = null;
        String bodyVal = null;
        String bccAddr = null;

        if (datas.length >= 2 || mailUri.contains("?")) {
            // ------- Calcul des différents paramètres -------
            // ------- _____ TO etCC
            String[] dataToCc = datas[0].split("\\?");
            toAddr = null;
            if (dataToCc.length > 0) toAddr = dataToCc[0];
            int first = 1;
            if (dataToCc.length > 1) {
                if (dataToCc[1].startsWith("cc=")) {
                    ccAddr = dataToCc[1].replaceFirst("cc=", "");
                } else {
                    datas[0] = dataToCc[1];
                    first = 0;
                }
            }

            // ------- _____ Subject, body et BCC
            for (int i = first; i < datas.length; i++) {
                String val = datas[i];
                String[] tab = val.split("=");

                // Pairs with no value or with another '=' in the value are skipped, and so are
                // unknown names. Only these values are URL-decoded, so '+' and %XX escapes become
                // text here but not in to or cc.
                if (tab.length == 2) {
                    String decoded = URLDecoder.decode(tab[1], "UTF-8");
                    switch (tab[0]) {
                        case "subject":
                            subjectVal = decoded;
                            break;
                        case "body":
                            bodyVal = decoded;
                            break;
                        case "bcc":
                            bccAddr = decoded;
                            break;
                    }
                }
            }
        }
        else {
            // ici nous allons récupérer uniquement les adresse mail
            toAddr = mailUri;
        }

        String[] receiverTo = null;
        if(toAddr != null) receiverTo = toAddr.split(",");

        String[] receiverCc = null;
        if(ccAddr != null) receiverCc = ccAddr.split(",");

        String[] receverBcc = null;
        if(bccAddr != null){
            receverBcc = bccAddr.split(",");
        }

        // The bare mailto: data limits handlers to mail apps. Recipients, subject and body travel
        // as extras rather than in the URI.
        final Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setData(Uri.parse("mailto:"));

        if(receiverTo != null && receiverTo.length > 0) {
            i.putExtra(Intent.EXTRA_EMAIL, receiverTo);
        }
        if(receiverCc != null && receiverCc.length > 0) {
            i.putExtra(Intent.EXTRA_CC, receiverCc);
        }
        if(receverBcc != null && receverBcc.length > 0) {
            i.putExtra(Intent.EXTRA_BCC, receverBcc);
        }

        if(subjectVal != null) {
            i.putExtra(Intent.EXTRA_SUBJECT, subjectVal);
        }
        if(bodyVal != null) {
            i.putExtra(Intent.EXTRA_TEXT, bodyVal);
        }

        return i;
    }
}
