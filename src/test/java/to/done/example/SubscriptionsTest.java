/*
 * Checks that subscriptions are released at the right points: an activity disposes what it tracked
 * when destroyed, and a model drops its stream subscription on unSubscribe and on onDestroy.
 */
package to.done.example;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.subjects.PublishSubject;

import org.junit.Test;
import to.done.core.annotations.Content;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {

	@Content(R.layout.activity_example)
	public static class TrackingActivity extends ExampleActivity {
		void track(Disposable disposable) {
			addDisposible(disposable);
		}
	}

	@Test public void activityDisposesItsSubscriptionsWhenDestroyed() {
		ActivityController<TrackingActivity> controller = Robolectric.buildActivity(TrackingActivity.class).setup();
		Disposable subscription = Disposables.empty();
		controller.get().track(subscription);
		controller.pause().stop().destroy();
		assertTrue(subscription.isDisposed());
	}

	@Test public void modelClearsItsSubscriptionsOnUnSubscribeAndDestroy() {
		ExampleModel model = new ExampleModel(RuntimeEnvironment.getApplication());
		PublishSubject<Integer> steps = PublishSubject.create();
		model.load(steps);
		// unSubscribe ends the current subscription but leaves the model usable: the next load
		// subscribes again, and onDestroy then ends that one too.
		model.unSubscribe();
		assertFalse(steps.hasObservers());
		model.load(steps);
		assertTrue(steps.hasObservers());
		model.onDestroy();
		assertFalse(steps.hasObservers());
	}
}
