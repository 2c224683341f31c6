/*
 * Shows and hides a loading popup through two separate APIs. loadingCircleOn and loadingCircleOff
 * hold only the latest dialog in a single field. show and hide keep one dialog per owning context
 * in a map. Each context passed in must be an Activity, because it is cast to get its
 * FragmentManager.
 */
package game.sec.com.launcher.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;

import game.sec.com.launcher.fragment.PopupDialogFragment;

import java.util.HashMap;

public class Loading {

    private static Loading mLoadingInstance;
    private PopupDialogFragment mDialogFragment;


    private HashMap<Context, PopupDialogFragment> mDialogFragmentMap = new HashMap<>();

    /**
     * Creates the shared instance lazily on the first call and returns the same one after that.
     */
    public static Loading getInstance() {

        if(mLoadingInstance == null) {
            mLoadingInstance = new Loading();
        }
        return mLoadingInstance;
    }

    public void loadingCircleOn(Context context) {

        FragmentManager fm = ((Activity)context).getFragmentManager();

        // Each call makes a new dialog and overwrites the field, so loadingCircleOff dismisses
        // only the most recent one.
        mDialogFragment = new PopupDialogFragment();

        mDialogFragment.setPopupType(context, PopupDialogFragment.POPUPLIST.LOADING);

        mDialogFragment.show(fm, "LoadingDialog");
    }

    public void loadingCircleOff() {

        if(mDialogFragment != null) {
            // Dismiss failures here are caught and printed rather than passed on to the caller.
            try {
                mDialogFragment.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void show(Context ownerContext) {

        FragmentManager fm = ((Activity)ownerContext).getFragmentManager();
        PopupDialogFragment dialogFragment = new PopupDialogFragment();
        // A second show for the same context replaces the stored entry, so hide then dismisses
        // only the latest dialog.
        mDialogFragmentMap.put(ownerContext, dialogFragment);

        dialogFragment.setPopupType(ownerContext, PopupDialogFragment.POPUPLIST.LOADING);

        dialogFragment.show(fm, "LoadingDialog");
    }

    public void hide(Context ownerContext) {
        PopupDialogFragment dialogFragment = mDialogFragmentMap.get(ownerContext);

        if(dialogFragment != null) {
            dialogFragment.dismiss();
            mDialogFragmentMap.remove(ownerContext);
        }
    }
}
