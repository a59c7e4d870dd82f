/*
 * Unchecked exception for event errors, built from a message, a cause, or both, so no throws
 * clause is needed.
 */
package com.netease.event.exception;

/**
 * 描述事件异常
 */
public class EventException extends RuntimeException {
  private static final long serialVersionUID = 2394731265107634521L;
  public EventException(String message) {
    super(message);
  }
  public EventException(Throwable throwable) {
    super(throwable);
  }
  public EventException(String message, Throwable throwable) {
    super(message, throwable);
  }
}
