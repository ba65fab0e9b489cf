/*
 * Runtime annotation on an activity or fragment that names the layout to inflate and, optionally,
 * a toolbar id.
 */
package to.done.core.annotations;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Content {

    @LayoutRes int value();

    /**
     * The default 0 means no toolbar; AbstractActivity installs one only for ids above 0.
     */
    @IdRes int toolbar() default 0;

}
