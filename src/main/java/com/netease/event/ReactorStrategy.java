/*
 * Chooses whether the reactor runs events on one thread or a pool.
 */
package com.netease.event;

/**
 * Reactor实现 策略
 */
public enum ReactorStrategy {
  SINGLE_THREAD,
  MULTI_THREAD
}
