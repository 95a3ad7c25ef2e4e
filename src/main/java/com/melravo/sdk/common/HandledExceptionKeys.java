/*
 * AdUnitsManager reports load-path failures, including failed auction setup, under
 * FAILED_LOADING_ADD.
 */
package com.melravo.sdk.common;

/**
 * Keys under which ErrorReporter sends handled exceptions.
 */
public enum HandledExceptionKeys {
  UNEXPECTED_EXCEPTION,
  REPORTED_EXCEPTION,
  ILLEGAL_STATE,
  FAILED_LOADING_ADD,
  FAILED_SHOWING_ADD,
  FAILED_DESTROYING_ADD
}
