package to.done.example;

import android.widget.TextView;

import butterknife.BindView;

import to.done.core.annotations.Content;
import to.done.core.annotations.Presenter;
import to.done.core.view.AbstractFragment;

/**
 * The example's fragment: its own layout from @Content and its presenter from @Presenter; progress,
 * errors and navigation go to its activity.
 */
@Content(R.layout.fragment_example)
@Presenter(FragmentPresenter.class)
public class ExampleFragment extends AbstractFragment {

	@BindView(R.id.label) TextView label;

	@Override public void onInitialized() {
		// Nothing to set up: the label shows as the layout gives it.
	}
}
