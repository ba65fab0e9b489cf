package to.done.example;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import io.reactivex.Observable;

import to.done.core.annotations.Content;
import to.done.core.annotations.Presenter;
import to.done.core.view.RxAbstractActivity;

/**
 * The example's screen: its layout from @Content inside the library's frame, with the toolbar as
 * its action bar, and its presenter from @Presenter.
 */
@Content(value = R.layout.activity_example, toolbar = R.id.toolbar)
@Presenter(ExamplePresenter.class)
public class ExampleActivity extends RxAbstractActivity {

	@BindView(R.id.message)  TextView    message;
	@BindView(R.id.progress) ProgressBar progress;

	@Override protected void beforeCreate(@Nullable Bundle savedInstanceState) {
		setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
		super.beforeCreate(savedInstanceState);
	}

	/**
	 * Called by the presenter once it is attached: the first fragment goes in.
	 */
	@Override public void onInitialized() {
		changeFragment(new ExampleFragment());
	}

	/**
	 * Hands steps of work to the presenter's model, which reports each one back to this screen.
	 */
	public void load(Observable<Integer> steps) {
		((ExamplePresenter) getPresenter()).load(steps);
	}

	@Override public void showProgress(boolean toggle) {
		progress.setVisibility(toggle ? View.VISIBLE : View.GONE);
	}

	@Override public void onProgressUpdate(int primary, int secondary) {
		progress.setProgress(primary);
	}

	@Override public void onError(String error) {
		message.setText(error);
	}
}
