/*
 * Turns a flick on the empty-games screen into a content-focus overflow notice: right-to-left
 * reports true, and left-to-right reports false.
 */
package game.sec.com.launcher.ui;

import android.view.View;

import game.sec.com.launcher.test.ContentsArea;

public class NogameNavigator {

    private ContentsArea.OnContentFocusListener onContentFocusListener;

    public NogameNavigator(View nogameView, ContentsArea.OnContentFocusListener onContentFocusListener) {
        this.onContentFocusListener = onContentFocusListener;
    }

    public void onFlick(boolean isRightToLeft) {

        if (isRightToLeft) {
            if (onContentFocusListener != null) {
                onContentFocusListener.onContentFocusOverflowing(true);
            }
        } else {
            if(onContentFocusListener != null) {
                onContentFocusListener.onContentFocusOverflowing(false);
            }
        }
    }

}
