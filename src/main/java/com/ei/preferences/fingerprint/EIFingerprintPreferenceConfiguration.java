/*
 * String keys for fingerprint-related preference entries, each equal to its constant's name.
 */
package com.ei.preferences.fingerprint;

public class EIFingerprintPreferenceConfiguration {

  public static final String FINGERPRINT = "FINGERPRINT";
  public static final String FINGERPRINT_PWD = "FINGERPRINT_PWD";
  public static final String FINGERPRINT_PWD_IV = "FINGERPRINT_PWD_IV";
}
