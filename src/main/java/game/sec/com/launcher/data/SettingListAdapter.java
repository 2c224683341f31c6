/*
 * Builds a fixed six-row settings menu in which each position maps to a SETTINGLIST value, and
 * from that to an icon and a label. A click moves a shared marker image to the row's top and opens
 * a SettingDialogFragment of that type. Focus changes slide the marker with an animation, show the
 * focused row at full opacity and dim the row that lost focus.
 */
package game.sec.com.launcher.data;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import game.sec.com.launcher.R;
import game.sec.com.launcher.SettingActivity;
import game.sec.com.launcher.fragment.SettingDialogFragment;

public class SettingListAdapter extends RecyclerView.Adapter<SettingListAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView subtitle;

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public ViewHolder(final View itemView) {
            super(itemView);
            itemView.setFocusable(true);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On click the marker jumps to the row's top at once, while a focus change
                    // slides it there with an animation.
                    menuListBtn.setTranslationY(v.getTop());

                    v.requestFocusFromTouch();
                    FragmentManager fm = ((Activity)mContext).getFragmentManager();
                    SettingDialogFragment dialogFragment = new SettingDialogFragment();
                    // getAdapterPosition is read at click time, so the dialog type follows the
                    // row's current position rather than the one it was bound at.
                    dialogFragment.setDialogType(getListType(getAdapterPosition()));
                    dialogFragment.show(fm, "SettingDialog");
                }
            });
            // Taps are turned into performClick through a GestureDetector, so touch and key input
            // share the click handler.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                GestureDetector gestureDetector = new GestureDetector(itemView.getContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        itemView.performClick();
                        return true;
                    }
                });

                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    return gestureDetector.onTouchEvent(e);
                }
            });
            // The unfocused alphas (0.3 for the icon, 0.7 for the text) match those set in
            // onBindViewHolder, so a row looks the same after losing focus as it did when first
            // bound.
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus) {
                        menuListBtn.animate()
                                .setInterpolator( new AccelerateDecelerateInterpolator() )
                                .translationY(v.getTop())
                                .start();
                        icon.animate().alpha(1.0f).start();
                        subtitle.animate().alpha(1.0f).start();
                    } else {
                        icon.animate().alpha(0.3f).start();
                        subtitle.animate().alpha(0.7f).start();
                    }
                }
            });

            icon = (ImageView) itemView.findViewById(R.id.setting_list_icon);
            subtitle = (TextView) itemView.findViewById(R.id.setting_list_text);
        }
    }

    private final Context mContext;
    /**
     * Marker image shared by all rows; its translationY is set to the top of the clicked or
     * focused row.
     */
    private ImageView menuListBtn;

    public SettingListAdapter(Context context, ImageView settingMenuBtn) {
        mContext = context;
        menuListBtn = settingMenuBtn;
    }


    @Override
    public SettingListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.setting_list_item, viewGroup, false);

        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SettingListAdapter.ViewHolder viewHolder, final int i) {
        viewHolder.icon.setImageResource(getIconImage(getListType(i)));
        // Only row 0 is bound at full opacity, so it appears selected before any row receives
        // focus.
        viewHolder.icon.setAlpha(i == 0 ? 1.00f : 0.30f);

        viewHolder.subtitle.setText(getSubtitle(getListType(i)));
        viewHolder.subtitle.setAlpha(i == 0 ? 1.00f : 0.70f);
    }

    @Override
    public int getItemCount() {
        // This fixed count must match getListType: positions 0 to 4 map to named cases, and
        // position 5 falls into the default, CUSTOMER.
        return 6;
    }

    /**
     * Any position outside 0 to 4 becomes CUSTOMER, so a larger item count would give extra rows
     * that are copies of the customer row.
     */
    private SettingActivity.SETTINGLIST getListType(int position) {
        SettingActivity.SETTINGLIST listType;
        switch (position) {
            case 0: listType = SettingActivity.SETTINGLIST.BUTTONGUIDE; break;
            case 1: listType = SettingActivity.SETTINGLIST.HOWTOUSE; break;
            case 2: listType = SettingActivity.SETTINGLIST.REGISTERGAMES; break;
            case 3: listType = SettingActivity.SETTINGLIST.ABOUT; break;
            case 4: listType = SettingActivity.SETTINGLIST.NOTICES; break;
            default: listType = SettingActivity.SETTINGLIST.CUSTOMER; break;
        }
        return listType;
    }

    /**
     * Every entry uses the "on" drawable; the dimmed look comes from alpha only, not from another
     * image.
     */
    private int getIconImage(SettingActivity.SETTINGLIST curSettingList) {
        int menuIcon;
        switch (curSettingList) {
            case BUTTONGUIDE: menuIcon = R.drawable.menu_icon_buttonguide_on; break;
            case HOWTOUSE: menuIcon = R.drawable.menu_icon_howtouse_on; break;
            case REGISTERGAMES: menuIcon = R.drawable.menu_icon_register_on; break;
            case ABOUT: menuIcon = R.drawable.menu_icon_about_on; break;
            case NOTICES: menuIcon = R.drawable.menu_icon_notices_on; break;
            default: menuIcon = R.drawable.menu_icon_customer_on; break;
        }
        return menuIcon;
    }

    private int getSubtitle(SettingActivity.SETTINGLIST curSettingList) {
        int subtitle;
        switch (curSettingList) {
            case BUTTONGUIDE: subtitle = R.string.setting_button_guide; break;
            case HOWTOUSE: subtitle = R.string.setting_howtouse; break;
            case REGISTERGAMES: subtitle = R.string.setting_register_games; break;
            case ABOUT: subtitle = R.string.setting_about; break;
            case NOTICES: subtitle = R.string.setting_notices; break;
            default: subtitle = R.string.setting_customer_services; break;
        }
        return subtitle;
    }

}
