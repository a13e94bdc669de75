/*
 * Runs submitted tasks one at a time, in submission order, on a single background thread owned by
 * a process-wide singleton.
 */
package com.galrotor.component.sqhttpdns.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在一个后台线程上依次执行任务
 */
public class AsyncUtils {

    private static final String TAG = AsyncUtils.class.getSimpleName();
    private static volatile AsyncUtils INSTANCE = null;  // volatile、DCL双检索单例，规避指令重排和多线程访问

    /**
     * The worker is a daemon thread, so a pending task does not keep the JVM from exiting.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "SqHttpDns-async");
        thread.setDaemon(true);
        return thread;
    });

    private AsyncUtils() {}

    public static AsyncUtils getINSTANCE() {
        if (null == INSTANCE) {
            synchronized (AsyncUtils.class) {
                if (null == INSTANCE) {
                    INSTANCE = new AsyncUtils();
                }
            }
        }
        return INSTANCE;
    }

    public void executeAsync(Runnable runnable) {
        executor.execute(() -> {
            // Catching Throwable logs a task's failure and lets the next queued task run on the
            // same thread.
            try {
                runnable.run();
            } catch (Throwable t) {
                Logger.e(TAG + "==> executeAsync(), 任务异常: " + t);
            }
        });
    }
}
