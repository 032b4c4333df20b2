/*
 * Caps how many jobs run at once and how many wait, and moves waiting jobs into the running list
 * as running ones finish. add first tries to start a job: it goes on the running list and the
 * listener's execute hook is called. If the running limit is reached, the job goes on the waiting
 * list instead. finish removes a job from the running list and tries to start the head of the
 * waiting list, so the queue advances only when finish is called for each started job. Removing a
 * running job calls the abort hook, while waiting jobs are dropped without a callback.
 */
package com.galvolia.api;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

public final class JobQueue <E> {

    /**
     * MODE_DEFAULT appends and respects both limits, MODE_FRONT puts a job that can't start at the
     * head of the waiting list, and MODE_FORCE starts the job even when the running limit is
     * reached, so it never waits.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_FRONT = 1;
    public static final int MODE_FORCE = 2;

    public interface JobListener<E> {
        boolean Galvolia_onJobAbort(E o);
        boolean Galvolia_onJobExecute(E o);
    }

    /**
     * Each queue notifies the listener it was constructed with. It is held weakly and is skipped
     * once it has been collected.
     */
    private WeakReference <JobListener> listenerRef;

    /**
     * Zero means no limit for that list.
     */
    private int maxRunning = 0;
    private int maxWaiting = 0;

    LinkedList<E> waiting;
    LinkedList<E> running;

    public JobQueue(int maxRunning, int maxWaiting, JobListener listener) {
        waiting = new LinkedList<>();
        running = new LinkedList<>();
        init(maxRunning, maxWaiting, listener);
    }

    private void init(int maxRunning, int maxWaiting, JobListener listener) {

        this.maxRunning = maxRunning;
        this.maxWaiting = maxWaiting;

        // Example: init(8, 3) raises maxWaiting to 8, while init(8, 0) leaves the waiting list
        // unbounded.
        if(maxRunning > 0 && maxWaiting > 0) {
            if(maxRunning > maxWaiting)
                this.maxWaiting = maxRunning;
        }

        listenerRef = new WeakReference<JobListener>(listener);
    }


    /**
     * Return values from the hooks are ignored, and any exception they throw is swallowed.
     */
    public void notifyListener(Object o, boolean remove) {

        JobListener l = listenerRef.get();
        if(null == l) return;

        try {
            if(!remove) {
                l.Galvolia_onJobExecute(o);
            } else {
                l.Galvolia_onJobAbort(o);
            }

        } catch (Exception e) {
            return;
        }
    }

    private boolean tryStart(E o, int mode) {
        // The size is read outside the lock.
        if(0 != maxRunning && (running.size() >= maxRunning))  {
            if(mode != MODE_FORCE) return false;
        } // no max limit

        synchronized (this) {
            running.add(o);
        }
        // The listener is called after the lock is released.
        notifyListener(o, false);

        return true;
    }

    public final boolean add(E o, int mode) {

        //first check if it can run
        if(tryStart(o, mode)) return true;

        // Reached only when the job could not start; a full waiting list rejects it with false.
        if(maxWaiting > 0 && waiting.size() >= maxWaiting)
            return false;

        synchronized (this) {
            if(mode == MODE_FRONT)
                waiting.add(0, o);
            else
                waiting.add(o);
        }

        return true;
    }

    public final boolean remove(E o) {
        boolean removed;
        synchronized (this) {
            removed = running.remove(o);
        }
        if(removed) {
            notifyListener(o, true);
            return true;
        }
        // A waiting job is removed without any listener callback.
        synchronized (this) {
            return waiting.remove(o);
        }
    }

    private boolean offer(E o) {

        return add(o, MODE_DEFAULT);
    }

    public final void clearAll(boolean running) {

        synchronized (this) {
            waiting.clear();
        }

        if(!running) return;
        // Running jobs get the abort hook but stay in the running list.
        for(E o : this.running) notifyListener(o, true);
    }


    public final  void finish(E o) {

        E f = null;
        synchronized (this) {
            running.remove(o);
            // The head of the waiting list is taken even when o was not in the running list.
            f = waiting.poll();
        }

        if(null == f) return;

        // Still full (forced starts): the job goes back to the head of the waiting list.
        if(!tryStart(f, MODE_DEFAULT)) {
            synchronized (this) {
                waiting.add(0, f);
            }
        }
    }

    /**
     * Allows eight running jobs and an unbounded waiting list.
     */
    private JobQueue(JobListener listener) {
        waiting = new LinkedList<E>();
        running = new LinkedList<E>();
        init(8, 0, listener);
    }

}
