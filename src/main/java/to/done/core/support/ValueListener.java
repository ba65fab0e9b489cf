/*
 * Callback receiving values, or an error with a message and its cause.
 */
package to.done.core.support;

public interface ValueListener<T> {

    void onReceived(T object);

    void onError(String message, Throwable throwable);

}
