package com.ei.roottools;

/**
 * Constants file
 * <p/>
 * This is a collection of static variables, all of which are final: the log tag of this library
 * and constant numbers used while processing.
 */
public class Constants {
  /**
   * Log tag for this library.
   */
  public static final String TAG = "RootTools v3.4";

  /**
   * Values 1 to 7 are each used once below, so a new code needs an unused value.
   */
  public static final int BBA = 3;

  public static final int BBV = 4;


  public static final int FPS = 1;

  public static final int IAG = 2;

  public static final int GI = 5;

  public static final int GS = 6;

  public static final int GSYM = 7;
}
