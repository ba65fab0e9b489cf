/*
 * Contract a presenter uses to drive its screen. It covers setup after attachment, progress and
 * errors, fragment swaps, navigation to another screen, and a readiness check that tells whether
 * the screen can be updated now.
 */
package to.done.core.view;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

public interface CoreView {

	void onInitialized();

	void showProgress(boolean toggle);

	void onProgressUpdate(int progress, int maxProgress);

	void onError(String error);

	void changeFragment(AbstractFragment fragment, boolean keepBackStack);

	void changeFragment(AbstractFragment fragment);

	void changeDefaultFragment(Fragment fragment, boolean keepBackStack);

	void changeDefaultFragment(Fragment fragment, boolean keepBackStack, FragmentTransaction transaction);

	void nextView(Intent intent, boolean doFinish);

	boolean isViewReady();

}
