/*
 * Callback the reactor runs on a pool thread for each dispatched event.
 */
package com.netease.event;

import com.netease.event.exception.EventException;

/**
 * 描述事件及其处理程序
 */
public interface EventHandler {
  public void handleEvent(EventContext eventContext) throws EventException;
}
