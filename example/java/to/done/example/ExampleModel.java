/*
 * Subscribes to a stream of step sizes and forwards each step, any error and completion to the
 * base model's report methods; the subscription goes to addDisposible, so unSubscribe or onDestroy
 * ends it.
 */
package to.done.example;

import android.content.Context;
import android.support.annotation.NonNull;

import io.reactivex.Observable;

import to.done.core.model.AbstractModel;
import to.done.core.presenter.CorePresenter;

/**
 * Reports each step's progress, then completion or the failure, to its presenter.
 */
public class ExampleModel extends AbstractModel<CorePresenter> {

	public ExampleModel(@NonNull Context context) {
		super(context);
	}

	@Override public void onInitialized() {

	}

	public void load(Observable<Integer> steps) {
		// A null stream is reported as an error instead of being subscribed.
		if (steps == null) {
			taskError("Nothing to load.");
			return;
		}
		addDisposible(steps.subscribe(this::updateTaskProgress, this::taskError, () -> taskCompleted("load")));
	}
}
