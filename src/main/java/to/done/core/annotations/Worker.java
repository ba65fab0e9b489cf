/*
 * Runtime annotation on a presenter naming the model class, which needs a public (Context)
 * constructor.
 */
package to.done.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Worker {

	Class<?> value();

}
