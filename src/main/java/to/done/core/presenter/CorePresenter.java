/*
 * Contract between a view and its presenter. The view forwards its lifecycle, the model reports
 * completion, progress and errors, and provideModel can supply the model when no annotation names
 * one.
 */
package to.done.core.presenter;

import android.content.Context;
import android.os.Bundle;

import to.done.core.model.CoreModel;
import to.done.core.view.CoreView;

public interface CorePresenter<V extends CoreView, M extends CoreModel> {

	M provideModel(Context context);

	void setView(V view);

	void onViewCreate(Bundle savedInstanceState);

	void onViewStart();

	void onViewStop();

	void onViewResume();

	void onViewPause();

	void onViewDestroy();

	void onModelProcessComplete(String process);

	void onModelProcessUpdate(int progress);

	void resetProgress();

	void onModelError(String message, Throwable throwable);

}
