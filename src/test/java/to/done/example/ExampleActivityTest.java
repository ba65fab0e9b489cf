/*
 * Drives ExampleActivity through Robolectric's activity controller to check the behaviour it
 * inherits: layout binding and view readiness across the lifecycle, presenter logging and model
 * teardown, progress reports, error texts, back-stack handling, starting the next screen and
 * hiding the keyboard. Reports reach the view through the main looper, so tests idle the looper
 * before asserting.
 */
package to.done.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {

	private ActivityController<ExampleActivity> controller;
	private ExampleActivity activity;

	@Before public void setUp() {
		// setup() runs create, start and resume, so each test begins with a resumed activity whose
		// first fragment is in place.
		controller = Robolectric.buildActivity(ExampleActivity.class).setup();
		activity = controller.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Collects the messages logged under a tag, in order; package-private so ExampleFragmentTest
	 * can read FragmentPresenter's log.
	 */
	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test public void contentIsInflatedInTheFrameBoundAndFollowsTheLifecycle() {
		ViewGroup frame = activity.findViewById(R.id.fragment_container);
		// The message view's grandparent is the fragment container, so the @Content layout sits
		// one level below the frame.
		assertSame(frame, activity.message.getParent().getParent());
		assertSame(activity.findViewById(R.id.progress), activity.progress);
		assertNotNull(activity.getSupportActionBar());
		// The view counts as ready only while resumed: pause clears it, resume sets it again, and
		// stop leaves it cleared.
		assertTrue(activity.isViewReady());
		controller.pause();
		assertFalse(activity.isViewReady());
		controller.resume();
		assertTrue(activity.isViewReady());
		controller.pause().stop();
		assertFalse(activity.isViewReady());
	}

	@Test public void presenterIsAttachedFollowsTheLifecycleAndDestroysItsModel() {
		ProgressBar progress = activity.progress;
		PublishSubject<Integer> steps = PublishSubject.create();
		activity.load(steps);
		// This step is still pending when the activity is destroyed; the progress stays 0
		// afterwards, so the report is dropped.
		steps.onNext(5);
		controller.pause().stop().destroy();
		idle();
		assertEquals(List.of("attached", "start", "resume", "pause", "stop", "destroy"), logs("ExamplePresenter"));
		// No observers remain after destroy, so the model's subscription was disposed.
		assertFalse(steps.hasObservers());
		assertEquals(0, progress.getProgress());
	}

	/**
	 * Progress is a running sum: 20 then 30 give 50, and completion resets it, so the next load's
	 * 10 shows as 10 rather than 60.
	 */
	@Test public void progressAccumulatesUntilATaskCompletes() {
		PublishSubject<Integer> steps = PublishSubject.create();
		activity.load(steps);
		steps.onNext(20);
		idle();
		steps.onNext(30);
		idle();
		assertEquals(50, activity.progress.getProgress());
		steps.onComplete();
		idle();
		PublishSubject<Integer> more = PublishSubject.create();
		activity.load(more);
		more.onNext(10);
		idle();
		assertEquals(10, activity.progress.getProgress());
	}

	/**
	 * Two steps sent before idling give one delivery carrying the total 30; the next step of 5
	 * then shows as 35.
	 */
	@Test public void onlyTheLatestPendingReportIsDelivered() {
		PublishSubject<Integer> steps = PublishSubject.create();
		activity.load(steps);
		steps.onNext(20);
		steps.onNext(30);
		idle();
		assertEquals(30, activity.progress.getProgress());
		steps.onNext(5);
		idle();
		assertEquals(35, activity.progress.getProgress());
	}

	/**
	 * No assertion: the test passes if a presenter with no attached view, and a destroyed model
	 * loaded with null, report without throwing.
	 */
	@Test public void reportsWithoutAViewOrAfterTheModelIsDestroyedAreDropped() {
		PublishSubject<Integer> steps = PublishSubject.create();
		new ExamplePresenter<>(activity).load(steps);
		steps.onNext(5);
		idle();
		ExampleModel model = new ExampleModel(activity);
		model.onDestroy();
		model.load(null);
		idle();
	}

	@Test public void errorsAreMappedToTextsAndDroppedWhileNotReady() {
		// Timeouts, unknown hosts and SQL errors map to fixed texts, while the
		// IllegalStateException shows its own message.
		Object[][] cases = {
				{new SocketTimeoutException(), "It's taking longer than expected."},
				{new UnknownHostException(), "It seems you have turned off your internet."},
				{new SQLException(), "Something seems to be wrong in our side."},
				{new IllegalStateException("Disk full"), "Disk full"},
		};
		for (Object[] c : cases) {
			activity.load(Observable.error((Throwable) c[0]));
			idle();
			assertEquals(c[1], activity.message.getText().toString());
		}
		activity.load(null);
		idle();
		assertEquals("Nothing to load.", activity.message.getText().toString());

		// After pause the view is not ready, so this error is dropped and the earlier text stays.
		controller.pause();
		activity.load(Observable.error(new SocketTimeoutException()));
		idle();
		assertEquals("Nothing to load.", activity.message.getText().toString());
	}

	@Test public void fragmentsAreAddedReplacedPoppedAndBackFinishes() {
		FragmentManager manager = activity.getSupportFragmentManager();
		Fragment first = manager.findFragmentById(R.id.fragment_container);
		assertTrue(first instanceof ExampleFragment);
		// The first fragment, added in onInitialized, already sits on the back stack as the only
		// entry.
		assertEquals(1, manager.getBackStackEntryCount());

		Fragment second = new Fragment();
		activity.changeDefaultFragment(second, true);
		idle();
		assertSame(second, manager.findFragmentById(R.id.fragment_container));
		assertEquals(2, manager.getBackStackEntryCount());
		// With two entries, back pops to the first fragment instead of finishing.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertSame(first, manager.findFragmentById(R.id.fragment_container));

		activity.changeDefaultFragment(new Fragment(), true);
		idle();
		// Here changeFragment pops back to the first fragment, dropping the added entry, rather
		// than adding a new instance; with one entry left, back finishes the activity.
		activity.changeFragment(new ExampleFragment());
		idle();
		assertSame(first, manager.findFragmentById(R.id.fragment_container));
		assertEquals(1, manager.getBackStackEntryCount());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test public void changeDefaultFragmentCommitsTheCallersTransaction() {
		FragmentManager manager = activity.getSupportFragmentManager();
		Fragment fragment = new Fragment();
		// The caller's own transaction is committed: the new entry keeps its breadcrumb title and
		// has no name.
		activity.changeDefaultFragment(fragment, false, manager.beginTransaction().setBreadCrumbTitle("caller's"));
		idle();
		assertSame(fragment, manager.findFragmentById(R.id.fragment_container));
		assertEquals("caller's", manager.getBackStackEntryAt(1).getBreadCrumbTitle());
		assertNull(manager.getBackStackEntryAt(1).getName());
	}

	/**
	 * nextView starts the given intent each time and finishes the activity only when its flag is
	 * true.
	 */
	@Test public void nextViewStartsTheIntentAndFinishesWhenAsked() {
		Intent intent = new Intent(activity, ExampleActivity.class);
		activity.nextView(intent, false);
		assertSame(intent, shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
		activity.nextView(intent, true);
		assertSame(intent, shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	/**
	 * Touching the focused EditText keeps the keyboard up; touching the message view hides it.
	 */
	@Test public void touchingAViewOtherThanAnEditTextHidesTheKeyboard() {
		EditText input = activity.findViewById(R.id.input);
		InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		input.requestFocus();
		shadowOf(activity).setCurrentFocus(input);
		keyboard.showSoftInput(input, 0);
		touch(input);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		touch(activity.message);
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}

	/**
	 * A single ACTION_DOWN at the origin is enough for the touch handling under test.
	 */
	private static void touch(android.view.View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}
}
