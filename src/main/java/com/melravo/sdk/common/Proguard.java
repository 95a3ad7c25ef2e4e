package com.melravo.sdk.common;

/**
 * Marker interfaces for the shrinker's keep rules.
 */
public interface Proguard {

  /**
   * Keeps the class, its fields and its methods.
   */
  interface Keep {
  }

  /**
   * Keeps the public methods.
   */
  interface KeepMethods {
  }
}
