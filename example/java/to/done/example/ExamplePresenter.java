/*
 * Presenter whose model class comes from @Worker. load passes a step stream straight to that
 * model, and each lifecycle callback from the view writes one debug line under TAG; the tests read
 * these lines back in order under the concrete class's name.
 */
package to.done.example;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import io.reactivex.Observable;

import to.done.core.annotations.Worker;
import to.done.core.presenter.AbstractPresenter;
import to.done.core.view.CoreView;

/**
 * The activity's presenter, whose model comes from @Worker. It logs each lifecycle call that its
 * view forwards.
 */
@Worker(ExampleModel.class)
public class ExamplePresenter<V extends CoreView> extends AbstractPresenter<V, ExampleModel> {

	public ExamplePresenter(@NonNull Context context) {
		super(context);
	}

	void load(Observable<Integer> steps) {
		getModel().load(steps);
	}

	@Override protected void onViewAttached() {
		Log.d(TAG, "attached");
	}

	@Override public void onViewStart() {
		Log.d(TAG, "start");
	}

	@Override public void onViewResume() {
		Log.d(TAG, "resume");
	}

	@Override public void onViewPause() {
		Log.d(TAG, "pause");
	}

	@Override public void onViewStop() {
		Log.d(TAG, "stop");
	}

	@Override public void onViewDestroy() {
		Log.d(TAG, "destroy");
		// The base class runs after the log line; the activity test expects the model's
		// subscription to be gone once destroy has run.
		super.onViewDestroy();
	}
}
