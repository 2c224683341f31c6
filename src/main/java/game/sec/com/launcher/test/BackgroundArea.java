/*
 * Switches between two stacked backgrounds, library and store, found as children of the given
 * view, by making one visible and the other invisible.
 */
package game.sec.com.launcher.test;

import android.view.View;

import game.sec.com.launcher.R;

public class BackgroundArea {
    private View backgroundAreaLibraryView;
    private View backgroundAreaStoreView;

    public BackgroundArea(View backgroundAreaView) {
        backgroundAreaLibraryView = backgroundAreaView.findViewById(R.id.background_area_library);
        backgroundAreaStoreView = backgroundAreaView.findViewById(R.id.background_area_store);
    }

    public void showLibraryBackground() {
        // Nothing changes when the target is already visible; the other view's visibility is then
        // left exactly as it is.
        if(backgroundAreaLibraryView.getVisibility() != View.VISIBLE) {
            backgroundAreaLibraryView.setVisibility(View.VISIBLE);
            backgroundAreaStoreView.setVisibility(View.INVISIBLE);
        }
    }

    public void showStoreBackground() {
        if(backgroundAreaStoreView.getVisibility() != View.VISIBLE) {
            backgroundAreaLibraryView.setVisibility(View.INVISIBLE);
            backgroundAreaStoreView.setVisibility(View.VISIBLE);
        }
    }
}
