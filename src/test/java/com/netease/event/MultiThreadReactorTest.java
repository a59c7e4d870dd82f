package com.netease.event;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 多线程策略下的反应器测试
 */
public class MultiThreadReactorTest {
  @Test
  public void runsEventsAtTheSameTime() throws Exception {
    Reactor reactor = Reactor.getInstance(ReactorStrategy.MULTI_THREAD);
    assertTrue(SingleThreadReactorTest.laterEventRunsMeanwhile(reactor));
  }
}
