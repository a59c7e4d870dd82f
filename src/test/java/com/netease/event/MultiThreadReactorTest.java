/*
 * Checks the multi-thread strategy in two ways. A handler blocked on a latch must be released by a
 * later event. An event dispatched just before shutdown must still run, and the thread that ran it
 * must then end.
 */
package com.netease.event;

import static org.junit.Assert.*;

import com.netease.event.utils.EventUtils;

import java.util.concurrent.*;

import org.junit.Test;

/**
 * 多线程策略下的反应器测试
 */
public class MultiThreadReactorTest {
  @Test
  public void runsEventsAtTheSameTimeUntilShutdown() throws Exception {
    Reactor reactor = Reactor.getInstance(ReactorStrategy.MULTI_THREAD);
    assertTrue(SingleThreadReactorTest.laterEventRunsMeanwhile(reactor));
    // An event dispatched before shutdown still runs, and then its thread ends.
    final BlockingQueue<Thread> ran = new LinkedBlockingQueue<Thread>();
    EventType last = EventUtils.defineEvent("last");
    reactor.registerEvent(last, new EventHandler() {
      public void handleEvent(EventContext eventContext) {
        ran.add(Thread.currentThread());
      }
    });
    reactor.dispatchEvent(SingleThreadReactorTest.context(last));
    reactor.shutdown();
    // The queue hands back the thread that ran the last handler so it can be joined; join waits at
    // most five seconds before the liveness check.
    Thread thread = ran.poll(5, TimeUnit.SECONDS);
    thread.join(5000);
    assertFalse(thread.isAlive());
  }
}
