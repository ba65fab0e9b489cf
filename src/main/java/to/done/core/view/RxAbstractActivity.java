/*
 * Adds an activity-scoped RxJava container. Subclasses register subscriptions, and all of them are
 * disposed in onDestroy before the base teardown runs.
 */
package to.done.core.view;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class RxAbstractActivity extends AbstractActivity {

	private CompositeDisposable disposables;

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

	protected boolean removeDisposable(Disposable disposable){
		return getDisposables().remove(disposable);
	}

	protected boolean deleteDisposable(Disposable disposable){
		return getDisposables().delete(disposable);
	}

	/**
	 * clear keeps the container usable, so this returns false unless onDestroy has already
	 * disposed it.
	 */
	protected boolean clearDisposibles(){
		getDisposables().clear();
		return getDisposables().isDisposed();
	}

	@Override protected void onDestroy() {
		// dispose, unlike clear, leaves the container disposed, so anything added afterwards is
		// disposed immediately.
		if(disposables != null && !disposables.isDisposed()){
			disposables.dispose();
		}
		super.onDestroy();
	}
}
