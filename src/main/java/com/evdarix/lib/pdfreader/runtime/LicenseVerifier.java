/*
 * Checks at run time that the host app carries a valid license key in its manifest metadata, and
 * throws LicenseException otherwise. The key must be a Base64 RSA signature, made with SHA-512,
 * over the package name joined by " ~ " to the same name with its dots removed. verifySignature
 * checks it against a public key embedded in the code.
 */
package com.evdarix.lib.pdfreader.runtime;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public final class LicenseVerifier {

    public static void verifyLicense(Context context) throws LicenseException {

        boolean isOK = false;

        try {
            String packageName = context.getPackageName();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo( packageName, PackageManager.GET_META_DATA );
            Bundle aBundle = appInfo.metaData;
            String licence = null;
            String message = null;

            // A missing metadata bundle and a missing key entry both throw the missing-key
            // message. The handler below does not catch it, so it reaches the caller unchanged.
            if (aBundle != null) {

                licence = aBundle.getString("com.evdarix.pdfreader.licencekey");

                if( licence == null ){
                    message = "API key is missing in your manifest. Please contact support (support@folio.example).";
                    throw new LicenseException(message);
                }


            } else {
                message = "API key is missing in your manifest. Please contact support (support@folio.example).";
                throw new LicenseException(message);
            }

            // For package com.example.app the signed text is "com.example.app ~ comexampleapp".
            String datas = packageName + " ~ "+ packageName.replace(".","");
            try {
                isOK = verifySignature(datas, licence);

                Log.e("verified", isOK + "");
            }
            catch( Exception e){
                // Any error while decoding or verifying, such as malformed Base64 in the license
                // value, leaves isOK false.
                e.printStackTrace();
            }

        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // Reached with isOK false when the package lookup fails, the signature is rejected or
        // verification throws. All three end in the same not-allowed message.
        if( !isOK )
        {
            String message = "Application not allowed to use Folio reader. Please contact support (support@folio.example).";
            throw new LicenseException(message);
        }
    }

    private static boolean verifySignature(String data, String base64Sig) throws Exception {

        String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAq64KTRO9wXhoXwSTvwkboAAgcgnXHYNXIXlKDyfcPyltgWK5RZQnzIxGQecM88zMdcc31hiX5A0AelMvzD++9ZIOhi9buZwHHv1kg24TQlh+ZxjOHiYlQeeUkxdqW8ZjPGP3dhZPthm7q5PZ3Qp0Ry5knJs7W/tn9weYjYyl/lLTBZgIx8YEEmpwCf2GzDbNy3vQ5K093ijWyXc4KwBShStnrJf7TsNyr+ecMa9z3qsU+9XSUthALXRhvIf/FgyGqI+tLHXyHv81nXtguYEWx6Q0lWxjT3O56ghsuRFj6BNdSvPkyu9GLqGBfa7Ft1KXHyNY//If5l69zHLRiwyWVQIDAQAB";
        byte[] decodedKey = Base64.decode(publicKey, 0);

        // get a public key object from the decoded key
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));

        Signature sig = Signature.getInstance("SHA512withRSA");
        sig.initVerify(key);
        // getBytes() uses the platform default charset, which is UTF-8 on Android, so the license
        // must be signed over UTF-8 bytes.
        sig.update(data.getBytes());

        byte[] signature = Base64.decode(base64Sig, Base64.DEFAULT);
        return sig.verify(signature);
    }


    public static class LicenseException extends Exception {
        public LicenseException(String description) {
            super(description);
        }
    }
}
