/*
 * Tests a single-thread reactor that every test shares, since getInstance is expected to return
 * one instance. Dispatch returns at once and handlers run later on another thread, so results are
 * gathered in thread-safe collections and read only after drain has pushed a marker event through.
 * Exceptions from handlers, and from events with no handlers, surface through a default
 * uncaught-exception handler installed before each test. laterEventRunsMeanwhile is shared with
 * MultiThreadReactorTest, where the opposite result is expected.
 */
package com.netease.event;

import static org.junit.Assert.*;

import com.netease.event.exception.EventException;
import com.netease.event.exception.UnsupportedEventException;
import com.netease.event.utils.EventUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

/**
 * 单线程策略下的反应器测试
 */
public class SingleThreadReactorTest {
  /**
   * Every test instance gets the same reactor, so registrations made by one test remain in place
   * for the tests after it.
   */
  private final Reactor reactor = Reactor.getInstance(ReactorStrategy.SINGLE_THREAD);
  /**
   * Written from the reactor thread and read from the test thread, hence a copy-on-write list;
   * JUnit makes a new instance per test method, so each test starts with an empty list.
   */
  private final List<String> calls = new CopyOnWriteArrayList<String>();
  /**
   * Receives exceptions thrown on reactor threads through the handler set in catchUncaught; poll
   * with a timeout waits for them to arrive.
   */
  private final BlockingQueue<Throwable> uncaught = new LinkedBlockingQueue<Throwable>();
  /**
   * The thread that constructed this test instance, which record compares against the thread each
   * handler runs on.
   */
  private final Thread testThread = Thread.currentThread();

  @Before
  public void catchUncaught() {
    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
      public void uncaughtException(Thread thread, Throwable e) {
        uncaught.add(e);
      }
    });
  }

  /**
   * Minimal context carrying only the type, enough for handlers that never look beyond
   * getEventType.
   */
  static EventContext context(final EventType type) {
    return new EventContext() {
      public EventType getEventType() {
        return type;
      }
    };
  }

  /** True when a handler waiting on a latch is released by an event dispatched after it. */
  static boolean laterEventRunsMeanwhile(Reactor reactor) throws InterruptedException {
    final CountDownLatch released = new CountDownLatch(1);
    final BlockingQueue<Boolean> result = new LinkedBlockingQueue<Boolean>();
    EventType waiting = EventUtils.defineEvent("waiting");
    EventType releasing = EventUtils.defineEvent("releasing");
    reactor.registerEvent(waiting, new EventHandler() {
      public void handleEvent(EventContext eventContext) {
        try {
          // With one reactor thread, releasing waits behind this handler, so await times out after
          // one second and false is added; if the two events run at once, releasing counts down
          // and true is added.
          result.add(released.await(1, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
          throw new EventException(e);
        }
      }
    });
    reactor.registerEvent(releasing, new EventHandler() {
      public void handleEvent(EventContext eventContext) {
        released.countDown();
      }
    });
    reactor.dispatchEvent(context(waiting));
    reactor.dispatchEvent(context(releasing));
    // Waits up to five seconds for the waiting handler's answer, longer than its one-second await.
    return result.poll(5, TimeUnit.SECONDS);
  }

  private EventHandler record(final String name) {
    return new EventHandler() {
      public void handleEvent(EventContext eventContext) {
        // dispatchEvent returns at once; handlers never run on the caller's thread.
        assertNotSame(testThread, Thread.currentThread());
        // Recorded as name:eventName, taking the name from the dispatched context, so a dispatch
        // with different case shows its own spelling, as in h:LOGIN.
        calls.add(name + ":" + eventContext.getEventType().getEventName());
      }
    };
  }

  /** The single thread runs in dispatch order, so a marker's handler runs after all before it. */
  private void drain() throws InterruptedException {
    final CountDownLatch done = new CountDownLatch(1);
    EventType marker = EventUtils.defineEvent("drain");
    reactor.registerEvent(marker, new EventHandler() {
      public void handleEvent(EventContext eventContext) {
        done.countDown();
      }
    });
    reactor.dispatchEvent(context(marker));
    // The five-second bound makes a stalled reactor fail the test instead of hanging it.
    assertTrue(done.await(5, TimeUnit.SECONDS));
    reactor.deleteEvent(marker);
  }

  @Test
  public void eventNamesMatchIgnoringCase() throws Exception {
    assertFalse(new EventType("Login").equals(new EventType("Logout")));
    reactor.registerEvent(EventUtils.defineEvent("Login"), record("h"));
    reactor.dispatchEvent(context(EventUtils.defineEvent("LOGIN")));
    drain();
    assertEquals(Arrays.asList("h:LOGIN"), calls);
  }

  @Test
  public void oneInstanceRunsEventsOneAtATime() throws Exception {
    // Asked for MULTI_THREAD, the reactor still returns the single-thread instance, and the next
    // check confirms that events run one after another.
    assertSame(reactor, Reactor.getInstance(ReactorStrategy.MULTI_THREAD));
    assertFalse(laterEventRunsMeanwhile(reactor));
  }

  @Test
  public void registeredHandlersRunInOrder() throws Exception {
    EventType open = EventUtils.defineEvent("open");
    EventType close = EventUtils.defineEvent("close");
    EventHandler a = record("a");
    reactor.registerEvent(open, a, record("b"));
    reactor.registerEvent(record("c"), open, close);
    // Registering a again keeps the duplicate, so open runs a, b, c, a in registration order.
    reactor.registerEvent(open, a);
    // A handler registered while its event runs joins from the next dispatch.
    final EventType grow = EventUtils.defineEvent("grow");
    reactor.registerEvent(grow, new EventHandler() {
      public void handleEvent(EventContext eventContext) {
        reactor.registerEvent(grow, record("late"));
      }
    });
    reactor.dispatchEvent(context(open));
    reactor.dispatchEvent(context(close));
    reactor.dispatchEvent(context(grow));
    // The first grow run adds late; the second runs late once, as the expected list shows, and
    // adds another late that no later dispatch reaches.
    reactor.dispatchEvent(context(grow));
    drain();
    assertEquals(Arrays.asList("a:open", "b:open", "c:open", "a:open", "c:close", "late:grow"),
        calls);
  }

  @Test
  public void concurrentRegistrationsAreAllKept() throws Exception {
    Runnable registering = new Runnable() {
      public void run() {
        for(int i = 0; i < 5000; i++) {
          // Both threads register the same 5000 names, so each event ends with two handlers and
          // 10000 calls are expected; any registration lost to the race would show as a lower
          // count.
          reactor.registerEvent(EventUtils.defineEvent("race" + i), record("r"));
        }
      }
    };
    Thread other = new Thread(registering);
    other.start();
    registering.run();
    other.join();
    for(int i = 0; i < 5000; i++) {
      reactor.dispatchEvent(context(EventUtils.defineEvent("race" + i)));
    }
    drain();
    assertEquals(10000, calls.size());
  }

  @Test
  public void failuresEndOnlyTheirOwnEvent() throws Exception {
    reactor.dispatchEvent(context(EventUtils.defineEvent("missing")));
    // An event with no registered handlers raises UnsupportedEventException on the reactor thread,
    // while dispatchEvent itself returns normally.
    assertTrue(uncaught.poll(5, TimeUnit.SECONDS) instanceof UnsupportedEventException);

    EventType failing = EventUtils.defineEvent("failing");
    EventType next = EventUtils.defineEvent("next");
    reactor.registerEvent(failing, new EventHandler() {
      public void handleEvent(EventContext eventContext) {
        throw new EventException("boom");
      }
    }, record("after"));
    reactor.registerEvent(next, record("next"));
    reactor.dispatchEvent(context(failing));
    reactor.dispatchEvent(context(next));
    assertEquals("boom", uncaught.poll(5, TimeUnit.SECONDS).getMessage());
    drain();
    // Only next appears: the exception ended failing before its second handler, after, could run,
    // and the reactor still went on to the following event.
    assertEquals(Arrays.asList("next:next"), calls);
  }

  @Test
  public void deletedEventsAndHandlersNoLongerRun() throws Exception {
    EventType gone = EventUtils.defineEvent("gone");
    EventType kept = EventUtils.defineEvent("kept");
    reactor.registerEvent(gone, record("g"));
    reactor.deleteEvent(gone);
    EventHandler x = record("x");
    reactor.registerEvent(kept, x, record("y"), x);
    // Deleting x removes both of its registrations, leaving only y on kept.
    reactor.deleteEvent(kept, x);
    reactor.dispatchEvent(context(gone));
    reactor.dispatchEvent(context(kept));
    // gone was deleted as a whole, so its dispatch is reported just like an event that was never
    // registered.
    assertTrue(uncaught.poll(5, TimeUnit.SECONDS) instanceof UnsupportedEventException);
    drain();
    assertEquals(Arrays.asList("y:kept"), calls);
  }
}
