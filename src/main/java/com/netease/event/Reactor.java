/*
 * Runs registered handlers asynchronously for dispatched events through one shared instance.
 * Registration and removal edit a map from event type to handler list, and dispatchEvent queues a
 * task on an executor chosen by the strategy; the task reads the map only when it runs.
 */
package com.netease.event;

import com.netease.event.exception.EventException;
import com.netease.event.exception.UnsupportedEventException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

/**
 * 描述事件反应器
 */
public final class Reactor {
  /** 单例模式 */
  private static Reactor instance = null;
  public static synchronized Reactor getInstance(ReactorStrategy strategy) {
    // The strategy counts only on the first call; later calls return the existing reactor whatever
    // they pass.
    if(instance == null) {
      instance = new Reactor(strategy);
    }
    return instance;
  }
  /** 执行服务 */
  private ExecutorService executor = null;
  /** 事件<->事件处理程序 */
  private Map<EventType, List<EventHandler>> handlerMap = new ConcurrentHashMap<EventType, List<EventHandler>>();
  private Reactor(final ReactorStrategy strategy) {
    if(strategy == ReactorStrategy.SINGLE_THREAD) {
      executor = Executors.newSingleThreadExecutor();
    }
    else {
      //启动默认个数线程
      executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    }
  }
  /**
   * 注册事件及其对应给的事件处理程序
   * @param event     事件类型
   * @param handlers 事件处理程序
   */
  public void registerEvent(EventType event, EventHandler...handlers) {
    List<EventHandler> handlerList = handlerMap.get(event);
    if(handlerList == null) {
      // Copy-on-write lets running dispatches iterate a snapshot while handlers are added or
      // removed.
      handlerList = new CopyOnWriteArrayList<EventHandler>();
      // Another thread may have put a list first; keep that one.
      List<EventHandler> existing = handlerMap.putIfAbsent(event, handlerList);
      handlerList = existing == null ? handlerList : existing;
    }
    for(EventHandler h: handlers) {
      // Duplicates are kept, so a handler added twice runs twice per event.
      handlerList.add(h);
    }
  }
  /**
   * 为一系列事件注册同一个事件处理程序
   * @param handler  事件处理程序
   * @param events  需要注册的事件
   */
  public void registerEvent(EventHandler handler, EventType... events) {
    for(EventType e: events) {
      registerEvent(e, handler);
    }
  }
  /**
   * 删除事件
   * @param event  事件
   */
  public void deleteEvent(EventType event) {
    // After this, dispatching the type throws UnsupportedEventException, while an emptied list
    // runs nothing.
    handlerMap.remove(event);
  }
  /**
   * 从某个事件中删除指定的事件处理程序
   * @param event    事件
   * @param handler  事件处理程序
   */
  public void deleteEvent(EventType event, final EventHandler handler) {
    List<EventHandler> handlerList = handlerMap.get(event);
    if(handlerList != null) {
      handlerList.removeIf(new Predicate<EventHandler>() {
        public boolean test(EventHandler h) {
          // Matches by identity, so every registration of this exact handler instance is removed.
          return handler == h;
        }
      });
    }
  }
  /**
   * 关闭执行服务: 已分发的事件仍会处理完, 之后不能再分发
   */
  public void shutdown() {
    executor.shutdown();
  }
  /**
   * 分发事件
   * @param eventContext 事件上下文
   */
  public void dispatchEvent(final EventContext eventContext) {
    executor.execute(new Runnable() {
      public void run() {
        EventType event = eventContext.getEventType();
        try {
          List<EventHandler> handlerList = handlerMap.get(event);
          if(handlerList != null) {
            for(EventHandler h: handlerList) {
              // Handlers run in registration order; one that throws stops the rest for this event.
              h.handleEvent(eventContext);
            }
          }
          else {
            throw new UnsupportedEventException("unsupported evnet: " + event.getEventName());
          }
        } catch (EventException e) {
          // The exception ends the task on the pool thread; the caller of dispatchEvent never sees
          // it.
          throw e;
        }
      }
    });
  }
}
