/*
 * Carries a dispatched event; its type selects the handlers that run.
 */
package com.netease.event;

/**
 * 描述事件上下文
 */
public interface EventContext {
  public EventType getEventType();
}
