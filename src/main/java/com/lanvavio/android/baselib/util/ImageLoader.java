/*
 * Sets up the parts of an image loader: an LruCache sized to an eighth of the heap limit, a fixed
 * thread pool, a task queue read first-in or last-in first, a semaphore with one permit per pool
 * thread, and a looper thread that publishes poolHandler. getInstance builds it once with
 * double-checked locking, so threadCount and order passed in later calls are ignored.
 */
package com.lanvavio.android.baselib.util;

import android.graphics.Bitmap;
import android.os.Handler;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class ImageLoader {
  private android.util.LruCache<String, Bitmap> memoryCache;

  public enum QueueOrder {
    FIFO, LIFO
  }

  private static volatile ImageLoader instance;
  private QueueOrder queueOrder = QueueOrder.LIFO;
  ExecutorService threadPool;
  private LinkedList<Runnable> taskQueue;
  Semaphore startSemaphore = new Semaphore(0);
  Semaphore poolSemaphore;
  private Thread poolThread;
  Handler poolHandler;
  private boolean running = true;

  private ImageLoader(int threadCount, QueueOrder order) {
    initialize(threadCount, order);
  }

  public static ImageLoader getInstance(int threadCount, QueueOrder queueOrder) {
    if (instance == null) {
      synchronized (ImageLoader.class) {
        if (instance == null) {
          instance = new ImageLoader(threadCount, queueOrder);
        }
      }
    }
    return instance;
  }

  private void startPoolThread() {
    poolThread = new LooperThread(this);
    poolThread.start();
  }

  /**
   * FIFO takes the oldest task and LIFO the newest; on an empty queue, removeFirst and removeLast
   * throw NoSuchElementException.
   */
  final Runnable nextTask() {
    if (this.queueOrder == QueueOrder.FIFO) {
      return this.taskQueue.removeFirst();
    } else if (this.queueOrder == QueueOrder.LIFO) {
      return this.taskQueue.removeLast();
    }
    return null;
  }

  @SuppressWarnings("deprecation")
  private void initialize(int threadCount, QueueOrder order) {
    // The looper thread starts before the queue and semaphores below are assigned; poolHandler is
    // usable only once startSemaphore has been released.
    startPoolThread();
    int maxMemory = (int) Runtime.getRuntime().maxMemory();
    // Example: a 256 MB heap limit gives a 32 MB cache.
    int cacheSize = maxMemory / 8;
    memoryCache = new ImageMemoryCache(this, cacheSize);
    threadPool = Executors.newFixedThreadPool(threadCount);
    taskQueue = new LinkedList<Runnable>();
    this.queueOrder = order;
    poolSemaphore = new Semaphore(threadCount);
  }

}
