/*
 * Runs a background loop that calls onUpdate on each registered Updatable about every 8 ms,
 * passing the milliseconds since the previous pass. Add and remove requests go into a blocking
 * queue that the worker drains at the start of each pass, so the list only changes between
 * iterations. The worker runs only while both setEnabled(true) and resume() are in effect.
 * Stopping sets a flag checked once per pass, after which the worker clears mThread and fires any
 * stopped listener on its own thread. A restart asked for while an old worker is still winding
 * down waits until that worker has exited.
 */
package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.physics;

import android.os.AsyncTask;

import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.OnThreadStoppedListener;
import com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils.WPLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class UpdateThread {

    private List<Updatable> mUpdatables = new ArrayList<>();
    private LinkedBlockingQueue<UpdatableChange> mChangeBuffer = new LinkedBlockingQueue<>();
    private boolean mIsEnabled = false;
    private boolean mIsResumed = false;
    /**
     * Volatile because the worker nulls it on exit while callers and the restart task read it;
     * non-null means a worker exists, possibly cancelled but not yet finished.
     */
    private volatile OnUpdateThread mThread;
    /**
     * Non-null while a deferred restart is pending, which keeps a second one from being queued.
     */
    private AsyncTask<Void, Void, Void> mWaitForRestartTask;

    /**
     * Adds an updatable.
     *
     * @param updatable
     *         object.
     */
    public void addUpdatable(Updatable updatable) {
        mChangeBuffer.add(new UpdatableChange(UpdatableChange.TYPE_ADD, updatable));
    }

    /**
     * Removes an updatable.
     *
     * @param updatable
     *         object.
     */
    public void removeUpdatable(Updatable updatable) {
        mChangeBuffer.add(new UpdatableChange(UpdatableChange.TYPE_REMOVE, updatable));
    }

    /**
     * Kills the thread if active. Also clears pending updatables and any unhandled changes.
     *
     * @param stoppedListener
     *         receives notifications when the thread has finished.
     */
    public void kill(final OnThreadStoppedListener stoppedListener) {
        // Clearing waits for the stopped callback so the list is not emptied while the worker
        // iterates it; with no worker, the callback runs at once on the caller's thread with a
        // null thread.
        stopThread(new OnThreadStoppedListener() {
            @Override
            public void onThreadStopped(Thread thead) {
                mChangeBuffer.clear();
                mUpdatables.clear();

                stoppedListener.onThreadStopped(thead);
            }
        });
    }

    /**
     * Checks if the thread is enabled.
     *
     * @return true if it is enabled otherwise false.
     */
    public boolean isEnabled() {
        return mIsEnabled;
    }

    /**
     * Enables or disables the thread.
     *
     * @param isEnabled
     *         true for enabled otherwise false/disabled.
     */
    public void setEnabled(boolean isEnabled) {
        // Only a real change acts, so repeated calls with the same value neither start a second
        // worker nor cancel twice.
        if (isEnabled) {
            if (!mIsEnabled) {
                mIsEnabled = true;
                tryToStartThread();
            }
        } else {
            if (mIsEnabled) {
                mIsEnabled = false;
                stopThread(null);
            }
        }
    }

    /**
     * Informs the thread that it can start producing update events if the thread is enabled.
     */
    public void resume() {
        mIsResumed = true;
        tryToStartThread();
    }

    /**
     * Informs the thread it it should stop the producing update events.
     */
    public void pause() {
        mIsResumed = false;
        stopThread(null);
    }

    private void applyChanges() {
        // Drains every queued change before the pass iterates, in arrival order: an add then a
        // remove of the same object in one pass leaves it absent, and List.remove drops only the
        // first copy of an object added twice.
        while (!mChangeBuffer.isEmpty()) {
            UpdatableChange change = null;

            try {
                change = mChangeBuffer.take();
            } catch (InterruptedException exception) {
                WPLog.e("Failed to take first element from queue.", exception);
            }

            if (change.changeType == UpdatableChange.TYPE_ADD) {
                mUpdatables.add(change.updatable);
            } else {
                mUpdatables.remove(change.updatable);
            }
        }
    }

    private void tryToStartThread() {
        // Three cases: with no worker, one starts now; with a cancelled worker still running, the
        // start is deferred; a live worker is left alone.
        if (mIsResumed && mIsEnabled) {
            if (mThread != null) {
                if (mThread.isCancelled()) {
                    startNewThreadAsSoonAsPossible();
                }
            } else {
                mThread = new OnUpdateThread();
                mThread.start();
            }
        }
    }

    private void startNewThreadAsSoonAsPossible() {
        if (mWaitForRestartTask == null) {
            mWaitForRestartTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Polls once per frame duration until the old worker has cleared mThread on
                    // exit.
                    while (mThread != null) {
                        try {
                            Thread.sleep(OnUpdateThread.FRAME_DURATION);
                        } catch (InterruptedException exception) {
                            exception.printStackTrace();
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // AsyncTask delivers onPostExecute on the main thread, and tryToStartThread
                    // checks enabled and resumed again, so a pause during the wait starts nothing;
                    // since mThread is null by now, a new worker starts directly instead of
                    // another wait being queued.
                    tryToStartThread();
                    mWaitForRestartTask = null;
                }
            };

            mWaitForRestartTask .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void stopThread(OnThreadStoppedListener stoppedListener) {
        if (mThread == null) {
            if (stoppedListener != null) {
                stoppedListener.onThreadStopped(null);
            }
        } else {
            mThread.cancel(stoppedListener);
        }
    }

    private class OnUpdateThread extends Thread {

        /**
         * Target pass length in ms, about 125 passes per second; it is also the poll interval of
         * the restart task.
         */
        public static final long FRAME_DURATION = 8;

        private long mLastUpdateMillis;
        private volatile boolean mIsStopped;
        private OnThreadStoppedListener mStoppedListener;

        public OnUpdateThread() {
            // Set at creation, so the first pass reports the time since the worker was built.
            mLastUpdateMillis = System.currentTimeMillis();
            mIsStopped = false;
        }

        public boolean isCancelled() {
            return mIsStopped;
        }

        public void cancel(OnThreadStoppedListener stoppedListener) {
            // A later pause or disable keeps the listener of a kill.
            if (stoppedListener != null) {
                mStoppedListener = stoppedListener;
            }
            mIsStopped = true;
        }

        @Override
        public void run() {
            // The flag is read once per pass, so a cancel takes effect only after the current pass
            // and its sleep finish.
            while (!mIsStopped) {
                long millisNow = System.currentTimeMillis();
                long millisSinceLastUpdate = millisNow - mLastUpdateMillis;

                applyChanges();

                for (Updatable updatable : mUpdatables) {
                    updatable.onUpdate(millisSinceLastUpdate);
                }

                mLastUpdateMillis = millisNow;

                maintainFrameRate(millisNow);
            }

            // Cleared before the listener runs, so the listener and the waiting restart task both
            // see no worker.
            mThread = null;
            if (mStoppedListener != null) {
                mStoppedListener.onThreadStopped(this);
            }
        }

        private void maintainFrameRate(long currentFrameStartMillis) {
            // Sleeps the rest of the slot: a pass that starts at 1000 and reaches here at 1003
            // sleeps 5 ms, while one that ran 10 ms gets a negative value and the next pass starts
            // at once.
            long millisToNextFrame = FRAME_DURATION + currentFrameStartMillis - System.currentTimeMillis();
            if (millisToNextFrame > 0) {
                try {
                    Thread.sleep(millisToNextFrame);
                } catch (InterruptedException exception) {
                    WPLog.e("Failed to maintain update frame rate.", exception);
                }
            }
        }
    }

    private class UpdatableChange {

        public static final int TYPE_ADD = 1;
        public static final int TYPE_REMOVE = 2;

        public int changeType;
        public Updatable updatable;

        public UpdatableChange(int changeType, Updatable updatable) {
            this.changeType = changeType;
            this.updatable = updatable;
        }

    }

}
