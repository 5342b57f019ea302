/*
 * Sets up a singleton image-loading scheduler: a bitmap memory cache, a fixed thread pool, a task
 * list taken from the head or tail according to queue order, and a looper thread whose PoolHandler
 * moves tasks into the pool. The looper thread assigns poolHandler and then releases
 * poolReadySignal, so code that needs the handler can wait on that semaphore first.
 */
package com.android.baselib.util;

import android.graphics.Bitmap;
import android.os.Handler;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * Image Loader：图片缓存工具类
 */
public class ImageLoader {

    private android.util.LruCache<String, Bitmap> memoryCache;
    /**
     * Starts with zero permits, so acquire blocks until the looper thread releases one after
     * assigning poolHandler.
     */
    Semaphore poolReadySignal = new Semaphore(0);
    ExecutorService threadPool;
    private LinkedList<Runnable> taskQueue;
    private Thread poolThread;
    Handler poolHandler;
    private static ImageLoader instance;
    private QueueType taskOrder = QueueType.LIFO;
    private boolean enabled = true;
    Semaphore threadPermits;

    public enum QueueType {
        FIFO,
        LIFO
    }

    /**
     * 构造方法
     *
     * @param threadCount 线程池线程数
     * @param type        任务调度顺序
     */
    private ImageLoader(int threadCount, QueueType type) {
        init(threadCount, type);
    }


    /**
     * The arguments only matter on the first call; later calls return the existing loader
     * unchanged.
     */
    public static ImageLoader getInstance(int threadCount, QueueType type) {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader(threadCount, type);
                }
            }
        }
        return instance;
    }

    private void startPoolThread() {
        poolThread = new LooperThread(this);
        poolThread.start();
    }

    final Runnable takeTask() {
        if (taskOrder == QueueType.FIFO) {
            return taskQueue.removeFirst();
        } else if (taskOrder == QueueType.LIFO) {
            return taskQueue.removeLast();
        }
        return null;
    }

    private void init(int threadCount, QueueType type) {

        startPoolThread();

        // Uses one eighth of the maximum heap; for example, 268435456 bytes gives 33554432.
        int maxMemory = ((int) Runtime.getRuntime().maxMemory()) / 8;

        memoryCache = new BitmapMemoryCache(this, maxMemory);

        threadPool = Executors.newFixedThreadPool(threadCount);

        taskQueue = new LinkedList<Runnable>();

        taskOrder = type;

        threadPermits = new Semaphore(threadCount);
    }


}
