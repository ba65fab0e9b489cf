package to.done.example;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * The fragment's presenter. @Worker is not inherited, so AbstractPresenter asks provideModel for
 * the model.
 */
public class FragmentPresenter extends ExamplePresenter<ExampleFragment> {

	public FragmentPresenter(@NonNull Context context) {
		super(context);
	}

	@Override public ExampleModel provideModel(Context context) {
		return new ExampleModel(context);
	}
}
