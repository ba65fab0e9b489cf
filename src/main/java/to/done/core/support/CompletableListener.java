/*
 * Callback for work with no result: it completes or fails with a message and cause.
 */
package to.done.core.support;

public interface CompletableListener {

	void onComplete();

	void onError(String message, Throwable e);

}
