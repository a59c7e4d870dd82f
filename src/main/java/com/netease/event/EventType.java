/*
 * Names an event kind; two types match when their names are equal ignoring case, so they can key
 * the reactor's handler map.
 */
package com.netease.event;

import java.util.Locale;

/**
 * 描述事件类型
 */
public final class EventType {
  /** 事件名 */
  private String eventName;
  public EventType(String eventName) {
    this.eventName = eventName;
  }
  public String getEventName() {
    return eventName;
  }
  @Override
  public boolean equals(Object obj) {
    if(!(obj instanceof EventType)) {
      return false;
    }
    EventType type = (EventType) obj;
    if(this.eventName.equalsIgnoreCase(type.getEventName())) {
      return true;
    }
    return false;
  }
  /** 与忽略大小写的 equals 保持一致 */
  @Override
  public int hashCode() {
    if(eventName == null) {
      return 0;
    }
    // Lowercasing with ROOT makes "Click" and "CLICK" hash alike, as equals requires.
    return eventName.toLowerCase(Locale.ROOT).hashCode();
  }
}
