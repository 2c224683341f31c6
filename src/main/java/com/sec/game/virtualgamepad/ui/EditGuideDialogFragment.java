/*
 * Shows a help overlay for the gamepad editor that adapts to the theme the gamepad was built from.
 * The theme name travels through the fragment arguments: setBaseThemeName stores it, and
 * initDialog reads it back, wires the close button, and passes the name to initFocusGuide.
 * initFocusGuide moves the "add" hint for the racing theme and inflates the one guide stub whose
 * position matches the theme's position in the default theme name array.
 */
package com.sec.game.virtualgamepad.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sec.game.sgamepad.R;

public class EditGuideDialogFragment extends BaseDialogFragment {

    private static final String ARGUMENT_KEY_BASE_THEME_NAME = "baseThemeName";

    /**
     * Writes into the argument bundle that initDialog reads later, so it must be called before the
     * dialog is built.
     */
    public void setBaseThemeName(String baseThemeName) {
        getArguments().putString(ARGUMENT_KEY_BASE_THEME_NAME, baseThemeName);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_virtual_gamepad_edit_guide;
    }

    @Override
    protected int getDimAmountId() {
        return R.dimen.button_guide_dialog_dim_amount;
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        // If the argument was never set, this passes null, and initFocusGuide fails on its first
        // equals call.
        initFocusGuide(getArguments().getString(ARGUMENT_KEY_BASE_THEME_NAME));
        rootView.findViewById(R.id.button_guide_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forceCloseDialog();
            }
        });
    }

    private void initFocusGuide(String baseThemeName) {
        // edit the position of tv_edit_guide_dialog_add
        if (baseThemeName.equals(getString(R.string.virtual_gamepad_theme_name_4))) { // racing theme
            TextView vAdd = ((TextView) rootView.findViewById(R.id.tv_edit_guide_dialog_add));
            if (vAdd != null) {
                vAdd.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) vAdd.getLayoutParams();
                p.leftMargin = (int) rootView.getResources().getDimension(R.dimen.edit_guide_dialog_add_text_racing_margin_left);
                vAdd.setLayoutParams(p);
            }
        }
        // The order of these stubs must match the order of the default theme name array, because
        // the loop below picks a stub by index, for example index 3 for the fourth name.
        ViewStub[] viewStubList = {
                (ViewStub) rootView.findViewById(R.id.edit_guide_dialog_view_stub_basic),
                (ViewStub) rootView.findViewById(R.id.edit_guide_dialog_view_stub_casual),
                (ViewStub) rootView.findViewById(R.id.edit_guide_dialog_view_stub_arcade),
                (ViewStub) rootView.findViewById(R.id.edit_guide_dialog_view_stub_racing),
                (ViewStub) rootView.findViewById(R.id.edit_guide_dialog_view_stub_rpg),
                (ViewStub) rootView.findViewById(R.id.edit_guide_dialog_view_stub_console)
        };
        String[] themeNameList = getResources().getStringArray(R.array.virtual_gamepad_default_theme_name_list);
        int themeNameCount = themeNameList.length;
        // Only the first matching name inflates its stub; if no name matches, no guide is inflated
        // and no error is raised.
        for (int i = 0; i < themeNameCount; i++) {
            if (themeNameList[i].equals(baseThemeName)) {
                viewStubList[i].inflate();
                break;
            }
        }
    }
}
