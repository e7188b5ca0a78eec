package com.ralsarex.mobile72.ah.hs.task;

/**
 * 可由 RequestManager 管理的任务
 */
public interface IManageableTask {

    /**
     * Stops the task. A stopped task delivers no callback any more.
     */
    void stop(boolean mayInterruptIfRunning);

    /**
     * True once the task has delivered its result or has been stopped.
     */
    boolean isFinished();
}
