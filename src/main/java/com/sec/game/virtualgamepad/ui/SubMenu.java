/*
 * Controls the pop-up sub-menu view that holds the edit, change and setting buttons. The
 * constructor looks up the three buttons, gives each an accessibility description of its title
 * followed by "Button", and reads four animation timings from integer resources. init plays the
 * opening animation, which spins from -180 degrees to upright while fading in, each after its own
 * start offset. fin plays the reverse with no offsets. getInitDuration and getFinDuration report
 * the timings callers can wait on, and click handling comes from the caller through the three
 * setters.
 */
package com.sec.game.virtualgamepad.ui;

import android.content.res.Resources;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.Button;

import com.sec.game.sgamepad.R;

public class SubMenu {
    private View rootView;

    private View changeButtonView;

    private View editButtonView;

    private View settingButtonView;

    private int rotateAnimationDuration;

    private int rotateAnimationStartOffset;

    private int alphaAnimationDuration;

    private int alphaAnimationStartOffset;

    public SubMenu(View subMenuView) {
        rootView = subMenuView;
        editButtonView = rootView.findViewById(R.id.menu_sub_edit_button);
        changeButtonView = rootView.findViewById(R.id.menu_sub_change_button);
        settingButtonView = rootView.findViewById(R.id.menu_sub_setting_button);

        Resources resources = rootView.getResources();

        // The simple class name "Button" is appended with no separator, so a title of "Edit" would
        // become "EditButton".
        String buttonName = Button.class.getSimpleName();
        editButtonView.setContentDescription(
                resources.getString(R.string.menu_setting_dialog_edit_gamepad_title) + buttonName);
        changeButtonView.setContentDescription(
                resources.getString(R.string.menu_setting_dialog_change_gamepad_title) + buttonName);
        settingButtonView.setContentDescription(
                resources.getString(R.string.menu_setting_dialog_setting_gamepad_title) + buttonName);

        rotateAnimationDuration = resources.getInteger(R.integer.menu_sub_rotate_animation_duration);
        rotateAnimationStartOffset = resources.getInteger(R.integer.menu_sub_rotate_animation_start_offset);
        alphaAnimationDuration = resources.getInteger(R.integer.menu_sub_alpha_animation_duration);
        alphaAnimationStartOffset = resources.getInteger(R.integer.menu_sub_alpha_animation_start_offset);
    }

    public int getInitDuration() {
        // Rotation duration plus its start offset; e.g. a 300 ms rotation after a 100 ms offset
        // gives 400. The fade's timing is not included.
        return rotateAnimationDuration + rotateAnimationStartOffset;
    }

    public int getFinDuration() {
        // Only the fade duration is reported, not the rotation duration.
        return alphaAnimationDuration;
    }

    public void setChangeButtonClickListener(View.OnClickListener clickListener) {
        changeButtonView.setOnClickListener(clickListener);
    }

    public void setEditButtonClickListener(View.OnClickListener clickListener) {
        editButtonView.setOnClickListener(clickListener);
    }

    public void setSettingButtonClickListener(View.OnClickListener clickListener) {
        settingButtonView.setOnClickListener(clickListener);
    }

    public void init() {
        // Any running animation is cancelled first, so opening and closing never overlap on the
        // view.
        rootView.clearAnimation();
        // Pivots of 0.5 relative to the view's own size make it rotate about its centre.
        RotateAnimation rotateAnimation = new RotateAnimation(-180, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(rotateAnimationDuration);
        rotateAnimation.setStartOffset(rotateAnimationStartOffset);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(alphaAnimationDuration);
        alphaAnimation.setStartOffset(alphaAnimationStartOffset);

        // Passing true makes both animations share the set's interpolator; they run together, each
        // after its own offset.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(alphaAnimation);
        rootView.startAnimation(animationSet);
    }

    public void fin() {
        rootView.clearAnimation();
        RotateAnimation rotateAnimation = new RotateAnimation(0, -180,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(rotateAnimationDuration);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(alphaAnimationDuration);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(alphaAnimation);
        // Fill-after is not set, so the view is drawn untransformed again once the fade ends; this
        // alone does not leave it hidden.
        rootView.startAnimation(animationSet);
    }
}
