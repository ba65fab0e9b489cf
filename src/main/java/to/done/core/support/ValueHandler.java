/*
 * Adapts ValueListener and CompletableListener callbacks, which may arrive on any thread, to
 * main-thread handling. Like AbstractModel, it keeps one pending runnable, so a later callback
 * cancels an earlier one the main thread has not yet run. Only the newest of a quick burst of
 * values is handled. Completion is delivered as onValueHandled(null), so subclasses see it as a
 * null value.
 */
package to.done.core.support;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

public abstract class ValueHandler<T> implements ValueListener<T>, CompletableListener {

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mMainRunner;

    public ValueHandler() {
        mHandler.post(mMainRunner);
    }

    @Override
    public void onReceived(final T object) {
        mHandler.removeCallbacks(mMainRunner);
        mMainRunner = new Runnable() {
            @Override
            public void run() {
                onValueHandled(object);
            }
        };
        mHandler.post(mMainRunner);
    }

    @Override
    public void onComplete() {
        mHandler.removeCallbacks(mMainRunner);
        mMainRunner = new Runnable() {
            @Override public void run() {
                // Completion carries no value, so null stands for it here.
                onValueHandled(null);
            }
        };
        mHandler.post(mMainRunner);
    }

    @Override
    public void onError(final String message, final Throwable error) {
        mHandler.removeCallbacks(mMainRunner);
        mMainRunner = new Runnable() {
            @Override
            public void run() {
                onErrorHandled(message, error);
            }
        };
        mHandler.post(mMainRunner);
    }

    public abstract void onValueHandled(@Nullable T value);

    public abstract void onErrorHandled(@Nullable String message, @Nullable Throwable error);

}
