/*
 * Factory for event types, wrapping a name in a new EventType.
 */
package com.netease.event.utils;

import com.netease.event.EventType;

/**
 * 描述事件工具类
 */
public final class EventUtils {
  /**
   * 获取事件
   */
  public static EventType defineEvent(String eventName) {
    return new EventType(eventName);
  }
}
