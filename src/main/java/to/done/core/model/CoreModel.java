/*
 * Lifecycle contract a presenter drives on its model, from attachment to teardown.
 */
package to.done.core.model;

import to.done.core.presenter.CorePresenter;

public interface CoreModel<P extends CorePresenter> {

	void setPresenter(P presenter);

	void onInitialized();

	void onDestroy();

	void unSubscribe();

}
