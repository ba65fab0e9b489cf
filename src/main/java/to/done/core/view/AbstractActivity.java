/*
 * Base activity that binds a view to its presenter and hosts fragments in one container. onCreate
 * inflates the @Content layout inside a shared frame, binds ButterKnife views and optionally
 * installs the toolbar. It then builds the @Presenter class and attaches itself. Lifecycle
 * callbacks are forwarded to the presenter. A ready flag is raised on start and resume and lowered
 * on pause and stop before forwarding, so the presenter can tell when the screen may be updated.
 * Fragment changes go through the support FragmentManager with a fade. Back finishes the activity
 * once one back-stack entry or fewer remains.
 */
package to.done.core.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.Locale;

import to.done.core.R;
import to.done.core.annotations.Content;
import to.done.core.annotations.Presenter;
import to.done.core.presenter.CorePresenter;

abstract class AbstractActivity extends AppCompatActivity implements CoreView {

	protected final String TAG = getClass().getSimpleName();

	private Unbinder       mUnbind;
	private FrameLayout mBaseView;

	private FragmentManager mFragmentManager;
	private boolean hasActionBar;
	/**
	 * The flag is volatile and its accessors are synchronized; AbstractPresenter checks it before
	 * showing errors.
	 */
	private volatile boolean isViewReady;
	private CorePresenter mPresenter;

	/**
	 * Builds the presenter named by @Presenter through its public (Context) constructor, as
	 * AbstractPresenter builds its model from @Worker; null without the annotation.
	 */
	static CorePresenter initiatePresenter(CoreView view, Context context) {
		// Only an annotation on the concrete class counts. Without it the view runs with no
		// presenter, and every forwarding call below checks for null.
		Presenter presenter = view.getClass().getAnnotation(Presenter.class);
		if (presenter == null) {
			return null;
		}
		try {
			// Lookup, instantiation and constructor failures are rethrown unchecked, so a bad
			// presenter class makes view creation fail.
			return (CorePresenter) presenter.value().getConstructor(Context.class).newInstance(context);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	protected CorePresenter getPresenter() {
		return mPresenter;
	}

	@Override
	@SuppressLint("InflateParams")
	public void setContentView(@LayoutRes int layoutResID) {
		// With attachToRoot true, inflate returns the frame itself, so v is mBaseView holding the
		// screen layout. ButterKnife binds against that tree, and setupUI later walks it from the
		// same root.
		mBaseView = (FrameLayout) getLayoutInflater().inflate(R.layout.activity_abstract, null);
		View v = getLayoutInflater().inflate(layoutResID, mBaseView, true);
		super.setContentView(v);
		mUnbind = ButterKnife.bind(this);
		setViewReady(true);
	}

	private void viewPreparation() {
		Content content = getClass().getAnnotation(Content.class);
		if (content != null) {
			setContentView(content.value());
			// toolbar() defaults to 0, so only an explicit id installs a toolbar, found in the
			// inflated layout and made the support action bar.
			setHasActionBar(content.toolbar() > 0);
			if(hasActionBar()) {
				setSupportActionBar((Toolbar) findViewById(content.toolbar()));
			}
		} else {
			// Without @Content, the flag only reflects whether an action bar already exists at
			// this point.
			setHasActionBar((getSupportActionBar() != null));
		}
	}

	/**
	 * This hook runs before super.onCreate. Overrides should call through so the ready flag is
	 * lowered and the fragment manager is cached before anything uses them.
	 */
	protected void beforeCreate(@Nullable Bundle savedInstanceState) {
		setViewReady(false);
		mFragmentManager = getSupportFragmentManager();
	}

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		beforeCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		// The layout is set after super.onCreate, so AppCompat's delegate is installed first.
		viewPreparation();
		// The presenter is attached once the layout is bound.
		mPresenter = initiatePresenter(this, this);
		if (mPresenter != null) {
			// onViewCreate receives the saved state before setView runs the presenter's
			// onViewAttached and then this view's onInitialized.
			mPresenter.onViewCreate(savedInstanceState);
			mPresenter.setView(this);
		}
	}

	@Override protected void onDestroy() {
		// Presenter teardown comes first and also destroys its model, cancelling model
		// subscriptions and undelivered reports, before the views are unbound.
		if (mPresenter != null) mPresenter.onViewDestroy();
		if (mUnbind != null) {
			mUnbind.unbind();
		}
		setViewReady(false);
		super.onDestroy();
	}

	@Override protected void onStart() {
		super.onStart();
		// The flag is raised after the framework start but before forwarding, so calls made from
		// onViewStart see a ready view.
		setViewReady(true);
		if (mPresenter != null) mPresenter.onViewStart();
	}

	@Override protected void onStop() {
		// The flag is lowered before forwarding, so errors reported while the presenter stops are
		// dropped rather than shown.
		setViewReady(false);
		if (mPresenter != null) mPresenter.onViewStop();
		super.onStop();
	}

	@Override protected void onResume() {
		super.onResume();
		setViewReady(true);
		if (mPresenter != null) mPresenter.onViewResume();
		// This runs on every resume and replaces the keyboard-hiding listeners across the whole
		// tree, including views added since the last pass. mBaseView is set only by
		// setContentView, so the layout must have gone through it.
		setupUI(mBaseView);
	}

	@Override protected void onPause() {
		setViewReady(false);
		if (mPresenter != null) mPresenter.onViewPause();
		super.onPause();
	}

	private synchronized void setViewReady(boolean viewReady) {
		isViewReady = viewReady;
	}

	@Override
	public synchronized boolean isViewReady() {
		return isViewReady;
	}

	private void setHasActionBar(boolean hasActionBar) {
		this.hasActionBar = hasActionBar;
	}

	protected boolean hasActionBar() {
		return hasActionBar;
	}

	@Override public void changeFragment(AbstractFragment fragment, boolean keepBackStack) {
		changeDefaultFragment(fragment, keepBackStack);
	}

	@Override public void changeFragment(AbstractFragment fragment) {
		changeDefaultFragment(fragment, true);
	}

	@Override public void changeDefaultFragment(Fragment fragment, boolean keepBackStack) {
		// Fragments are looked up by class simple name, and a tag is set only when keepBackStack
		// is true. If a match is found, the call just pops the top back-stack entry instead of
		// adding another copy.
		if (mFragmentManager.findFragmentByTag(fragment.getClass().getSimpleName()) != null) {
			mFragmentManager.popBackStack();
		} else {
			String logger = "";
			String fragmentTag = fragment.getClass().getSimpleName();
			int count = mFragmentManager.getBackStackEntryCount();
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
			// When the stack has entries, the fragment currently in the container is removed and
			// the new one replaces it; when it is empty, the new one is added.
			if (count > 0) {
				Fragment oldFragment = mFragmentManager.findFragmentById(R.id.fragment_container);
				if (oldFragment != null) {
					ft.remove(oldFragment);
				}
				ft.replace(R.id.fragment_container, fragment, keepBackStack ? fragmentTag : null);
				logger += " replaced with %s";
			} else if (count == 0) {
				ft.add(R.id.fragment_container, fragment, keepBackStack ? fragmentTag : null);
				logger += " added %s";
			}
			// Every change is pushed on the back stack, named by the tag when allowed and unnamed
			// otherwise, so onBackPressed has an entry to pop.
			if (keepBackStack && ft.isAddToBackStackAllowed()) {
				logger += " Also saved in back stack !";
				ft.addToBackStack(fragmentTag);
			} else {
				ft.addToBackStack(null);
			}
			// logger holds one %s, which is filled with the fragment's class name; for example "
			// added %s" may be followed by the back-stack note.
			Log.i(TAG, String.format(Locale.ENGLISH, logger, fragment.getClass().getSimpleName()));

			ft.commit();
		}
	}

	/**
	 * Same steps as above, but with a caller-built transaction that can carry its own animations.
	 * There is no check for an existing fragment, and the transaction is committed here, so the
	 * caller must not commit it again.
	 */
	@Override public void changeDefaultFragment(Fragment fragment, boolean keepBackStack, FragmentTransaction transaction) {
		String logger = "";
		String fragmentTag = fragment.getClass().getSimpleName();
		int count = mFragmentManager.getBackStackEntryCount();
		if (count > 0) {
			Fragment oldFragment = mFragmentManager.findFragmentById(R.id.fragment_container);
			if (oldFragment != null) {
				transaction.remove(oldFragment);
			}
			transaction.replace(R.id.fragment_container, fragment, keepBackStack ? fragmentTag : null);
			logger += " replaced with %s";
		} else if (count == 0) {
			transaction.add(R.id.fragment_container, fragment, keepBackStack ? fragmentTag : null);
			logger += " added %s";
		}
		if (keepBackStack && transaction.isAddToBackStackAllowed()) {
			logger += " Also saved in back stack !";
			transaction.addToBackStack(fragmentTag);
		} else {
			transaction.addToBackStack(null);
		}
		Log.i(TAG, String.format(Locale.ENGLISH, logger, fragment.getClass().getSimpleName()));

		transaction.commit();
	}

	/**
	 * When doFinish is true, this activity finishes after starting the next one, so back does not
	 * return here.
	 */
	@Override public void nextView(Intent intent, boolean doFinish) {
		startActivity(intent);
		if (doFinish) finish();
	}

	@Override public void onBackPressed() {
		// Because changeDefaultFragment also stacks the first fragment, one entry means only that
		// fragment remains. Back then finishes the activity instead of popping to an empty
		// container; with more entries it pops as usual.
		if (mFragmentManager.getBackStackEntryCount() <= 1) {
			finish();
		} else {
			super.onBackPressed();
		}
	}

	public void setupUI(View view) {

		// Set up touch listener for non-text box views to hide keyboard.
		if(!(view instanceof EditText)) {

			// Returning false leaves the touch unconsumed, so clicks and scrolling still reach the
			// view after the keyboard hides.
			view.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard(AbstractActivity.this);
					return false;
				}

			});
		}

		//If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {

			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				View innerView = ((ViewGroup) view).getChildAt(i);

				setupUI(innerView);
			}
		}
	}

	public void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

		// With nothing focused there is no window token to hide from, so nothing happens.
		if (activity.getCurrentFocus() != null)
			inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}
}
