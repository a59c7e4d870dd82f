/*
 * Signals an event dispatched with no handler list registered for its type.
 */
package com.netease.event.exception;

/**
 * 描述不支持事件异常
 */
public class UnsupportedEventException extends EventException {
  private static final long serialVersionUID = -6826547290427739285L;
  /**
   * Holds only the message, such as the name of the unsupported event.
   */
  public UnsupportedEventException(String message) {
    super(message);
  }
  public UnsupportedEventException(Throwable throwable) {
    super(throwable);
  }
  public UnsupportedEventException(String message, Throwable throwable) {
    super(message, throwable);
  }
}
