package com.ralsarex.mobile72.ah.hs.task;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 管理正在执行的任务，以便按类型或全部停止。
 */
public class RequestManager {

    private final List<IManageableTask> mTasks = new LinkedList<IManageableTask>();

    public synchronized void manageTask(IManageableTask task) {
        removeFinished();
        mTasks.add(task);
    }

    /**
     * Stops every managed task that is an instance of clss. Callers run anonymous subclasses of
     * the named task classes, so the match is isInstance, not class equality.
     */
    public synchronized <T extends IManageableTask> void stopTask(Class<T> clss) {
        Iterator<IManageableTask> it = mTasks.iterator();
        while (it.hasNext()) {
            IManageableTask task = it.next();
            if (clss.isInstance(task)) {
                task.stop(true);
                it.remove();
            }
        }
        removeFinished();
    }

    public synchronized void stopAll() {
        for (IManageableTask task : mTasks) {
            task.stop(true);
        }
        mTasks.clear();
    }

    private void removeFinished() {
        Iterator<IManageableTask> it = mTasks.iterator();
        while (it.hasNext()) {
            if (it.next().isFinished()) {
                it.remove();
            }
        }
    }
}
