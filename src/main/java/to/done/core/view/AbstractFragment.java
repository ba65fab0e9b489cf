/*
 * Base fragment that mirrors AbstractActivity for screens hosted inside it. It builds its
 * @Presenter in onCreate, inflates and binds the @Content layout in onCreateView, and attaches
 * itself to the presenter in onViewCreated. Progress, errors, fragment changes and navigation are
 * delegated to the host activity, which must be an AbstractActivity. A ready flag is raised on
 * view creation, start and resume. It is lowered on attach, detach, pause, stop and view teardown.
 */
package to.done.core.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import to.done.core.annotations.Content;
import to.done.core.presenter.CorePresenter;

public abstract class AbstractFragment extends Fragment implements CoreView {

	protected final String        TAG = this.getClass().getSimpleName();
	private         AbstractActivity mActivity;
	private Unbinder       mUnbind;
	private volatile boolean isViewReady;
	private CorePresenter mPresenter;

	protected CorePresenter getPresenter() {
		return mPresenter;
	}

	protected AbstractActivity getAbstractActivity() {
		if (mActivity == null) {
			// The host is cached on first use. The cast throws if the host is not an
			// AbstractActivity, and delegating calls need an attached host.
			mActivity = (AbstractActivity) getActivity();
		}
		return mActivity;
	}

	@Override public void showProgress(boolean toggle) {
		getAbstractActivity().showProgress(toggle);
	}

	@Override public void onProgressUpdate(int primary, int secondary) {
		getAbstractActivity().onProgressUpdate(primary, secondary);
	}

	@Override public void onError(String error) {
		getAbstractActivity().onError(error);
	}

	@Override public void changeFragment(AbstractFragment fragment, boolean keepBackStack) {
		getAbstractActivity().changeFragment(fragment, keepBackStack);
	}

	@Override public void changeFragment(AbstractFragment fragment) {
		getAbstractActivity().changeFragment(fragment);
	}

	@Override public void changeDefaultFragment(Fragment fragment, boolean keepBackStack) {
		getAbstractActivity().changeDefaultFragment(fragment, keepBackStack);
	}

	@Override public void changeDefaultFragment(Fragment fragment, boolean keepBackStack, FragmentTransaction transaction) {
		getAbstractActivity().changeDefaultFragment(fragment, keepBackStack, transaction);
	}

	@Override public void nextView(Intent intent, boolean doFinish) {
		getAbstractActivity().nextView(intent, doFinish);
	}

	protected void beforeCreate(@Nullable Bundle savedInstanceState) {
		setViewReady(false);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		beforeCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		setViewReady(false);
		// onCreate follows onAttach, so getContext() is the host's context here; the presenter
		// keeps it until onViewDestroy.
		mPresenter = AbstractActivity.initiatePresenter(this, getContext());
		if (mPresenter != null) mPresenter.onViewCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// The presenter is torn down with the fragment, not with its view, so it survives view
		// recreation. Each new view's onViewCreated calls setView again, rerunning onViewAttached
		// and onInitialized.
		if (mPresenter != null) mPresenter.onViewDestroy();
		super.onDestroy();
		setViewReady(false);
		if (mActivity != null) {
			mActivity = null;
		}
		if (mUnbind != null) {
			mUnbind = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setViewReady(false);
		Content content = this.getClass().getAnnotation(Content.class);
		if (content != null) {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			View view = inflater.inflate(content.value(), container, false);
			mUnbind = ButterKnife.bind(this, view);
			return view;
		}
		// Without @Content the superclass decides the view and nothing is bound, so onDestroyView
		// has nothing to unbind.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Ready once the view exists; later lifecycle callbacks toggle the flag with start/stop
		// and resume/pause. The presenter is attached once the layout is bound.
		setViewReady(true);
		if (mPresenter != null) mPresenter.setView(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		setViewReady(false);
		if (mUnbind != null) {
			// Unbinding clears the bound view fields; the Unbinder reference itself is dropped
			// only in onDestroy.
			mUnbind.unbind();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		setViewReady(false);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		setViewReady(false);
	}

	@Override public void onStart() {
		super.onStart();
		setViewReady(true);
		if (mPresenter != null) mPresenter.onViewStart();
	}

	@Override public void onStop() {
		super.onStop();
		setViewReady(false);
		// Unlike the activity, the flag is lowered after super.onStop, but still before the
		// presenter is told.
		if (mPresenter != null) mPresenter.onViewStop();
	}

	@Override public void onResume() {
		super.onResume();
		setViewReady(true);
		if (mPresenter != null) mPresenter.onViewResume();
	}

	@Override public void onPause() {
		super.onPause();
		setViewReady(false);
		if (mPresenter != null) mPresenter.onViewPause();
	}

	@Override
	public synchronized boolean isViewReady() {
		return isViewReady;
	}

	private synchronized void setViewReady(boolean viewReady) {
		isViewReady = viewReady;
	}
}
