/*
 * Runs a single-thread reactor: printer handlers on Login and Logout print each event with its
 * user, and the first round is awaited on the handled latch. After some handlers and events are
 * removed, the second round ends once the reactor reports an event left with no handlers, and only
 * then is the reactor shut down.
 */
import com.netease.event.EventContext;
import com.netease.event.EventHandler;
import com.netease.event.EventType;
import com.netease.event.Reactor;
import com.netease.event.ReactorStrategy;
import com.netease.event.utils.EventUtils;

import java.util.concurrent.CountDownLatch;

/**
 * 事件反应器的使用示例
 */
public class Example {
  /** 第一轮分发的处理次数 */
  private static final CountDownLatch handled = new CountDownLatch(4);

  /** 带用户名的事件上下文 */
  static class UserEvent implements EventContext {
    private final EventType type;
    private final String user;
    UserEvent(EventType type, String user) {
      this.type = type;
      this.user = user;
    }
    public EventType getEventType() {
      return type;
    }
  }

  static EventHandler printer(final String name) {
    return new EventHandler() {
      public void handleEvent(EventContext eventContext) {
        // Any context other than UserEvent would fail this cast with a ClassCastException.
        UserEvent e = (UserEvent) eventContext;
        System.out.println(name + " got " + e.getEventType().getEventName() + " from " + e.user);
        handled.countDown();
      }
    };
  }

  public static void main(String[] args) throws InterruptedException {
    final CountDownLatch reported = new CountDownLatch(1);
    // The reactor reports an event with no handlers on its own thread.
    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
      public void uncaughtException(Thread thread, Throwable e) {
        System.out.println(thread.getName() + " reported " + e);
        reported.countDown();
      }
    });
    Reactor reactor = Reactor.getInstance(ReactorStrategy.SINGLE_THREAD);
    EventType login = EventUtils.defineEvent("Login");
    EventType logout = EventUtils.defineEvent("Logout");
    EventHandler greeter = printer("greeter");
    reactor.registerEvent(login, greeter, printer("auditor"));
    reactor.registerEvent(printer("counter"), login, logout);
    reactor.dispatchEvent(new UserEvent(login, "alice"));
    reactor.dispatchEvent(new UserEvent(logout, "alice"));
    // Waits for four runs: greeter, auditor and counter on Login, then counter on Logout.
    handled.await();

    reactor.deleteEvent(login, greeter);
    reactor.deleteEvent(logout);
    // Greeter is gone and Logout was deleted along with counter on it, yet LOGIN still reaches
    // auditor and counter because names match ignoring case.
    reactor.dispatchEvent(new UserEvent(EventUtils.defineEvent("LOGIN"), "bob"));
    // Logout now has no handlers, so the reactor's report on it releases reported.
    reactor.dispatchEvent(new UserEvent(logout, "bob"));
    reported.await();
    reactor.shutdown();
  }
}
