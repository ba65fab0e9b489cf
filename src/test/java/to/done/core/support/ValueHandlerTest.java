/*
 * Checks that ValueHandler hands values, completion and errors to its callbacks on the main
 * thread: values sent from a worker thread arrive only once the main looper is idled, and of two
 * pending values only the latest is delivered.
 */
package to.done.core.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValueHandlerTest {

	private final List<Object> handled = new ArrayList<>();

	private final ValueHandler<String> handler = new ValueHandler<String>() {
		@Override public void onValueHandled(String value) {
			// Records the value on the main looper and a marker otherwise, so a delivery on the
			// wrong thread fails the final comparison.
			handled.add(Looper.myLooper() == Looper.getMainLooper() ? value : "off main thread");
		}

		@Override public void onErrorHandled(String message, Throwable error) {
			handled.add(Looper.myLooper() == Looper.getMainLooper() ? message : "off main thread");
		}
	};

	@Test public void deliversTheLatestValueCompletionAndErrorsOnTheMainThread() throws Exception {
		Thread worker = new Thread(() -> {
			handler.onReceived("first");
			handler.onReceived("latest");
		});
		worker.start();
		worker.join();
		idle();
		handler.onComplete();
		idle();
		handler.onError("failed", new IllegalStateException());
		idle();
		// Completion shows up as a null entry between the value and the error message.
		assertEquals(Arrays.asList("latest", null, "failed"), handled);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
