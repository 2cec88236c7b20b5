/*
 * Runs each submitted task on a newly started thread, with no pooling.
 */
package com.solnefen.util;

import java.util.concurrent.Executor;

public class ThreadPerTaskExecutor implements Executor {
    public void execute(Runnable r) {
        new Thread(r).start();
    }
}
