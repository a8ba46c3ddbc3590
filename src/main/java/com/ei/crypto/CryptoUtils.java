package com.ei.crypto;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;

public class CryptoUtils {

    private static final int AES_KEY_SIZE = 256;

    /**
     * @return a new random AES key
     */
    public static Key generateAesKey() throws GeneralSecurityException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(AES_KEY_SIZE, new SecureRandom());
        return keyGenerator.generateKey();
    }

    /**
     * @return a random iv of the block size of the transformation
     */
    public static byte[] getIv(String transformation) throws GeneralSecurityException {
        byte[] iv = new byte[Cipher.getInstance(transformation).getBlockSize()];
        new SecureRandom().nextBytes(iv);
        return iv;
    }

    public static byte[] encryptAES(byte[] value, Key key, byte[] iv, String transformation) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        return cipher.doFinal(value);
    }

    /**
     * @param publicKey the X.509 public key, in base 64 (PEM header and footer allowed)
     */
    public static PublicKey getPublicKey(String publicKey) throws GeneralSecurityException {
        String base64 = publicKey
                .replaceAll("-----[A-Z ]+-----", "")
                .replaceAll("\\s", "");
        byte[] encoded = Base64.decode(base64, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    public static byte[] encryptRSA(byte[] value, PublicKey publicKey, String transformation) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(value);
    }

    public static String encodeBase64(byte[] value) {
        return Base64.encodeToString(value, Base64.NO_WRAP);
    }
}
