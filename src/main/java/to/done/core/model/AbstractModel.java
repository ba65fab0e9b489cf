/*
 * Base model that does work for one presenter and reports back on the main thread. Completion,
 * progress and both error forms are each wrapped in a runnable and posted through a main-looper
 * Handler. All four share one pending slot, so an undelivered report of any kind is replaced by
 * the next. For example, a progress update followed by an error, both before the main thread runs,
 * delivers only the error. Rx subscriptions go into one lazily created container that unSubscribe
 * clears. onDestroy cancels the pending report and drops the context, handler and presenter.
 */
package to.done.core.model;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.sql.SQLException;

import to.done.core.presenter.CorePresenter;

public abstract class AbstractModel<P extends CorePresenter> implements CoreModel<P> {

	protected final String TAG = getClass().getSimpleName();

	private Context       context;
	private Resources     mResources;
	private Handler       mMainHandler;
	private Runnable      mDoOnMainThread;
	private CompositeDisposable disposables;

	private P mPresenter;

	public AbstractModel(@NonNull Context context) {
		this.context = context;
		// Because the handler is bound to the main looper, reports reach the presenter on the UI
		// thread whichever thread sends them.
		mMainHandler = new Handler(Looper.getMainLooper());
	}

	protected Context getContext() {
		return context;
	}

	protected Resources getResources() {
		if (mResources == null) {
			mResources = getContext().getResources();
		}
		return mResources;
	}

	protected P getPresenter() {
		return mPresenter;
	}

	@Override
	public void setPresenter(@NonNull P presenter) {
		mPresenter = presenter;
	}

	protected Object getSystemService(String name) {
		return getContext().getSystemService(name);
	}

	@Override public void unSubscribe() {
		clearDisposables();
	}

	/**
	 * Created on first use under the instance lock, which is the same lock the synchronized report
	 * methods and onDestroy take.
	 */
	private CompositeDisposable getDisposables(){
		synchronized (this){
			if(disposables == null){
				disposables = new CompositeDisposable();
			}
			return disposables;
		}
	}

	protected boolean addDisposible(Disposable disposable){
		return getDisposables().add(disposable);
	}

	protected boolean addAllDisposible(Disposable... disposable){
		return getDisposables().addAll(disposable);
	}

	/**
	 * remove also disposes the subscription when it was in the container; deleteDisposable drops
	 * it without disposing it.
	 */
	protected boolean removeDisposable(Disposable disposable){
		return getDisposables().remove(disposable);
	}

	protected boolean deleteDisposable(Disposable disposable){
		return getDisposables().delete(disposable);
	}

	private boolean clearDisposables(){
		// clear disposes every member but leaves the container usable, so this returns false.
		getDisposables().clear();
		return getDisposables().isDisposed();
	}

	/**
	 * Each report removes the pending runnable if it has not run yet before replacing it, as
	 * ValueHandler does. Only the latest report reaches the presenter. Reports hold the instance
	 * lock, so concurrent ones post one runnable each, and after onDestroy they are dropped.
	 */
	protected synchronized void taskCompleted(final String task){
		if(mMainHandler == null) return;
		mMainHandler.removeCallbacks(mDoOnMainThread);
		mDoOnMainThread = new Runnable() {
			@Override public void run() {
				if(getPresenter() != null)
					getPresenter().onModelProcessComplete(task);
			}
		};

		execute();
	}

	protected synchronized void updateTaskProgress(final int progress){
		if(mMainHandler == null) return;
		mMainHandler.removeCallbacks(mDoOnMainThread);
		mDoOnMainThread = new Runnable() {
			@Override public void run() {
				if(getPresenter() != null)
					getPresenter().onModelProcessUpdate(progress);
			}
		};

		execute();
	}

	protected synchronized void taskError(final Throwable tr){
		if(mMainHandler == null) return;
		mMainHandler.removeCallbacks(mDoOnMainThread);
		mDoOnMainThread = new Runnable() {
			@Override
			public void run() {
				String message;

				// Timeouts, unknown hosts and SQL failures get fixed user-facing texts. Any other
				// throwable gives its localized message, which can be null, and a null throwable
				// gives a generic text. The presenter still receives the original throwable.
				if (tr instanceof SocketTimeoutException) {
					message = "It's taking longer than expected.";
				} else if (tr instanceof UnknownHostException) {
					message = "It seems you have turned off your internet.";
				} else if(tr instanceof SQLException){
					message = "Something seems to be wrong in our side.";
				} else {
					message = (tr != null)? tr.getLocalizedMessage() : "Unexpected error occurred, please report the error.";
				}
				if(getPresenter() != null)
					getPresenter().onModelError(message, tr);
			}

		};

		execute();
	}

	/**
	 * No throwable is passed on, so the presenter sees only the message.
	 */
	protected synchronized void taskError(final String message){
		if(mMainHandler == null) return;
		mMainHandler.removeCallbacks(mDoOnMainThread);
		mDoOnMainThread = new Runnable() {
			@Override public void run() {
				if(getPresenter() != null)
					getPresenter().onModelError(message, null);
			}
		};

		execute();
	}


	/**
	 * Every caller checks mMainHandler for null under the lock first, so after onDestroy nothing
	 * reaches this post.
	 */
	private void execute(){
		mMainHandler.post(mDoOnMainThread);
	}

	@Override
	public synchronized void onDestroy() {
		// Subscriptions are disposed before the context and presenter references are dropped.
		unSubscribe();
		context = null;
		mResources = null;
		if(mMainHandler != null){
			mMainHandler.removeCallbacks(mDoOnMainThread);
			mMainHandler = null;
			mDoOnMainThread = null;
		}

		// An addDisposible call after this point creates a fresh container.
		disposables = null;

		mPresenter = null;
	}
}
