/*
 * Base presenter that owns one model and relays between it and a view. The constructor builds the
 * model, registers itself on it and initializes it, so the model exists before any view is set.
 * Views attach through setView and are released in onViewDestroy, which also destroys the model.
 * Completion, progress and error reports from the model arrive here and reach the view only while
 * it is present. Errors additionally require the view to be ready.
 */
package to.done.core.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import to.done.core.annotations.Worker;
import to.done.core.model.CoreModel;
import to.done.core.view.CoreView;

public abstract class AbstractPresenter<V extends CoreView, M extends CoreModel> implements CorePresenter<V, M> {

	protected final String TAG = getClass().getSimpleName();

	private V     view;
	private M  model;
	private Context context;
	private Resources resources;
	private int totalProgress = 0;

	public AbstractPresenter(@NonNull Context context) {
		this.context = context;
		this.model = initiateModel(context);

		// A model is required: either @Worker or a provideModel override must supply one, because
		// setPresenter is called on it next.
		assert model != null : "Annotate @Worker with Worker class or override provideModel.";

		// setPresenter precedes onInitialized, so any report the model sends while initializing
		// already has a presenter to reach.
		model.setPresenter(this);
		model.onInitialized();
	}

	protected abstract void onViewAttached();

	protected Resources getResources() {
		if(resources == null)
			resources = getContext().getResources();
		return resources;
	}

	protected  Context getContext(){
		return context;
	}

	protected V getView() {
		return view;
	}

	protected M getModel() {
		return model;
	}

	@SuppressWarnings("unchecked")
	private M initiateModel(Context context) {
		try {
			Annotation annotations[] = getClass().getAnnotations();
			for (Annotation annotation : annotations) {
				// @Worker takes precedence over provideModel; getConstructor looks up a public
				// constructor taking only a Context.
				if (annotation instanceof Worker) {
					Worker worker = getClass().getAnnotation(Worker.class);
					if (worker != null) {
						Class model = worker.value();
						Constructor constructor = model.getConstructor(Context.class);
						return (M) constructor.newInstance(context);
					}
				}
			}


			return provideModel(context);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public M provideModel(Context context) {
		return null;
	}

	@Override
	public void onViewCreate(Bundle savedInstanceState) {

	}

	@Override
	public void setView(V view) {
		this.view = view;
		// A null view only detaches. A non-null view runs onViewAttached and then the view's own
		// onInitialized, each time it is set.
		if (getView() != null) {
			onViewAttached();
			getView().onInitialized();
		}
	}

	@Override
	public void onViewStart() {

	}

	@Override
	public void onViewStop() {

	}

	@Override
	public void onViewResume() {

	}

	@Override
	public void onViewPause() {

	}

	@Override
	public void onViewDestroy() {
		context = null;
		view = null;
		// Destroying the model clears its subscriptions and its pending main-thread report, so no
		// later report reaches this presenter.
		if (getModel() != null) {
			getModel().onDestroy();
			model = null;
		}
		resources = null;
	}

	@Override public void onModelProcessComplete(String process) {
		// Completion only resets the running total; the view is not told.
		resetProgress();
	}

	@Override public void onModelProcessUpdate(int progress) {
		// Progress accumulates until a completed task resets it, e.g. updates of 20 then 30 show
		// 50. The max argument is always 0. Without a view the update is only counted.
		totalProgress += progress;
		if(getView() != null)
			getView().onProgressUpdate(totalProgress, 0);
	}

	@Override public void resetProgress() {
		totalProgress = 0;
	}

	@Override public void onModelError(String message, Throwable throwable) {
		// Errors are dropped while the view is absent or not ready, for example while paused or
		// stopped, and the throwable never reaches the view.
		if(getView() != null && getView().isViewReady()){
			getView().onError(message);
		}
	}


}
