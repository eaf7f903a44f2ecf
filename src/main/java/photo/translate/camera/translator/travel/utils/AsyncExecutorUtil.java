/*
 * Keeps one eagerly created, process-wide executor backed by a fixed pool of three threads;
 * callers reach it through getInstance().getExecutor(), so all submitted work shares and queues on
 * those workers.
 */
package photo.translate.camera.translator.travel.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AsyncExecutorUtil
{
    private static final AsyncExecutorUtil INSTANCE = new AsyncExecutorUtil();
    private final Executor executor;

    private AsyncExecutorUtil()
    {
        this.executor = Executors.newFixedThreadPool(3);
    }

    public Executor getExecutor() {
        return executor;
    }

    public static AsyncExecutorUtil getInstance() {
        return INSTANCE;
    }
}
