/*
 * Checks that ExampleFragment inflates its layout into the activity's container and forwards
 * progress, errors and fragment changes to the activity, and that FragmentPresenter, which builds
 * its model through provideModel, receives the same lifecycle calls as the activity's presenter.
 */
package to.done.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ExampleFragmentTest {

	@Test public void fragmentBindsItsLayoutHandsCallsToItsActivityAndDrivesItsPresenter() {
		ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
		ExampleActivity activity = controller.get();
		ExampleFragment fragment = (ExampleFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// The label is the fragment's whole view and sits directly in the container.
		assertSame(fragment.getView(), fragment.label);
		assertSame(activity.findViewById(R.id.fragment_container), fragment.label.getParent());

		// These calls land on the activity's progress bar and message view, not on fragment views.
		fragment.showProgress(false);
		fragment.onProgressUpdate(40, 0);
		fragment.onError("Offline");
		assertEquals(View.GONE, activity.progress.getVisibility());
		assertEquals(40, activity.progress.getProgress());
		assertEquals("Offline", activity.message.getText().toString());

		Fragment next = new Fragment();
		fragment.changeDefaultFragment(next, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(next, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));

		// The fragment's presenter logs the same sequence as the activity's presenter, under its
		// own tag.
		controller.pause().stop().destroy();
		assertEquals(List.of("attached", "start", "resume", "pause", "stop", "destroy"),
				ExampleActivityTest.logs("FragmentPresenter"));
	}
}
