/*
 * Shows one full-screen settings popup whose layout and behavior depend on a SETTINGLIST value
 * chosen before the view is built. onCreateView switches on that value to inflate a layout, set
 * its icon and title, and wire the section's buttons. The app-list and notice sections load their
 * rows asynchronously through manager singletons, and their callbacks fill a RecyclerView.
 * Secondary popups opened from here hide this dialog's key-guide bar while shown and restore it
 * when dismissed. Dismiss and resume events are forwarded to an optional listener.
 */
package game.sec.com.launcher.fragment;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.sdk.dualscreen.SDualScreenActivity;
import com.sec.game.vgamepad.common.manager.BluetoothManager;
import com.sec.game.vgamepad.common.manager.DeviceInfoManager;
import com.sec.game.vgamepad.common.manager.DualScreenFeature;
import com.sec.game.vgamepad.common.manager.GameListManager;
import com.sec.game.vgamepad.common.manager.NetworkManager;
import com.sec.game.vgamepad.common.model.JsonNoticeData;
import com.sec.game.vgamepad.common.model.NoticeData;
import com.sec.game.vgamepad.common.util.FileIOUtil;
import com.sec.game.vgamepad.common.util.JsonUtil;
import com.sec.game.vgamepad.common.util.SharedPreferencesUtil;

import game.sec.com.launcher.R;
import game.sec.com.launcher.SettingActivity;
import game.sec.com.launcher.WelcomeActivity;
import game.sec.com.launcher.data.SettingAddGamesAdapter;
import game.sec.com.launcher.data.SettingNoticeAdapter;
import game.sec.com.launcher.ui.Loading;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Also serves as the click listener for the About section's two underlined text links; onClick
 * tells them apart by comparing the clicked view against the stored fields.
 */
public class SettingDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Callback pair the hosting screen can use to react when this dialog is dismissed or resumed.
     */
    public interface OnCustomDialogListener {
        void onDismiss(SettingDialogFragment mDialogFragment);
        void onShow(SettingDialogFragment mDialogFragment);
    }

    private OnCustomDialogListener onCustomDialogListener;

    /**
     * Only one listener is kept; a later call replaces the earlier one, and passing null stops
     * notifications.
     */
    public void setOnDissmissListener( OnCustomDialogListener _cb){
        onCustomDialogListener = _cb;
    }

    /**
     * Runs the framework dismissal first, then notifies the listener with this instance.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onCustomDialogListener != null)
            onCustomDialogListener.onDismiss(this);
    }

    /**
     * onShow is tied to onResume, so it can fire more than once per dialog, for example after
     * returning from an activity started by a button here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (onCustomDialogListener != null)
            onCustomDialogListener.onShow(this);
    }

    /**
     * Chooses which section onCreateView builds; it must be set with setDialogType before the view
     * is created, otherwise the BUTTONGUIDE layout is used.
     */
    private SettingActivity.SETTINGLIST type = SettingActivity.SETTINGLIST.BUTTONGUIDE;

    /**
     * Backing lists for the two RecyclerView adapters; the async callbacks append to them.
     */
    private ArrayList<NoticeData> alNoticeList = new ArrayList<NoticeData>();
    private ArrayList<ApplicationInfo> alAddGamesList = new ArrayList<ApplicationInfo>();

    private RecyclerView recyclerView;
    private ImageView icon;
    private TextView title;
    private LinearLayoutManager layoutManager;
    /**
     * Key-guide bar, assigned only for the REGISTERGAMES, ABOUT and NOTICES layouts;
     * showPopupGuide and dismissPopupGuide rely on it being set.
     */
    private LinearLayout keyGuide;

    private TextView termsOfService;
    private TextView openSource;

    private Button btnOk;

    /**
     * Takes effect only if called before onCreateView, since the value is read once while the view
     * is inflated.
     */
    public void setDialogType(SettingActivity.SETTINGLIST type){
        this.type = type;
    }

    /**
     * Window settings are applied here because the dialog and its window exist by onStart.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Dims the activity behind to 75% and stretches the window to the full screen.
        window.setDimAmount(0.75f);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A transparent window background lets the inflated layout's own backgrounds define the
        // popup's look.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature has to run before the dialog's content view is set, which DialogFragment
        // does after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view;
        // Every branch assigns view, so the shared touch listener below always has a target.
        switch (type) {
            case BUTTONGUIDE:
                view = inflater.inflate(R.layout.setting_buttonguide_dialog_hw, container);
                // Gamepad-specific key hints are set first, so the branch code that follows can
                // override them; this branch then hides the select hint whatever the gamepad type.
                changeButtonImage(view);

                icon = (ImageView) view.findViewById(R.id.popup_icon);
                title = (TextView) view.findViewById(R.id.popup_title);

                icon.setImageResource(R.drawable.menu_icon_buttonguide_on);
                title.setText(R.string.setting_button_guide);

                // Builds one line: the reference mark, a space, then the warning text.
                String warningString = view.getResources().getString(R.string.reference_mark)+" "+view.getResources().getString(R.string.setting_key_guide_warning);
                TextView tvwarning = (TextView)view.findViewById(R.id.tv_setting_button_guide_warning);
                tvwarning.setText(warningString);
                String openSconsoleString = view.getResources().getString(R.string.setting_key_guide_launcher_lr) + "\n" + view.getResources().getString(R.string.l_space_r);
                TextView tvLauncherSconsole = (TextView)view.findViewById(R.id.tv_setting_button_guide_launcher_sconsole);
                tvLauncherSconsole.setText(openSconsoleString);

                // Hides the select hint even if changeButtonImage made it visible.
                view.findViewById(R.id.popup_guide_select_title).setVisibility(View.GONE);
                view.findViewById(R.id.popup_guide_select_icon).setVisibility(View.GONE);
                break;
            case HOWTOUSE:
                view = inflater.inflate(R.layout.setting_howtouse_dialog, container);
                changeButtonImage(view);

                icon = (ImageView) view.findViewById(R.id.popup_icon);
                title = (TextView) view.findViewById(R.id.popup_title);

                icon.setImageResource(R.drawable.menu_icon_howtouse_on);
                title.setText(R.string.setting_howtouse);

                view.findViewById(R.id.popup_guide_select_title).setVisibility(View.GONE);
                view.findViewById(R.id.popup_guide_select_icon).setVisibility(View.GONE);

                // The two buttons open the walkthroughs for the hardware and virtual gamepads,
                // built by WelcomeActivity's intent factories.
                view.findViewById(R.id.setting_howto_btgamepad_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(WelcomeActivity.createHWGamepadIntent(getActivity()));
                    }
                });

                view.findViewById(R.id.setting_howto_vgamepad_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(WelcomeActivity.createSGamepadIntent(getActivity()));
                    }
                });

                break;
            case REGISTERGAMES:
                view = inflater.inflate(R.layout.setting_registergames_dialog, container);
                changeButtonImage(view);

                recyclerView = (RecyclerView) view.findViewById(R.id.setting_installed_game_list);
                layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                // The list itself is kept unfocusable while its rows take focus.
                recyclerView.setFocusable(false);
                recyclerView.setFocusableInTouchMode(false);
                // Requests focus after each layout change so that key navigation lands in the list
                // once rows appear or change.
                recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        recyclerView.requestFocus();
                    }
                });

                icon = (ImageView) view.findViewById(R.id.popup_icon);
                title = (TextView) view.findViewById(R.id.popup_title);

                icon.setImageResource(R.drawable.menu_icon_register_on);
                title.setText(R.string.popup_installed_apps);
                ((TextView) view.findViewById(R.id.popup_guide_select_title)).setText(R.string.popup_btn_register);
                // The select hint here is relabeled with the register text, and the key-guide bar
                // is kept for hiding while a popup is on top.
                keyGuide = (LinearLayout) view.findViewById(R.id.popup_guide);

                // Starts the async load; rows appear later, when the GameListManager callback sets
                // the adapter.
                getAppList();

                break;
            case ABOUT:
                view = inflater.inflate(R.layout.setting_about_dialog, container);
                changeButtonImage(view);

                icon = (ImageView) view.findViewById(R.id.popup_icon);
                title = (TextView) view.findViewById(R.id.popup_title);

                icon.setImageResource(R.drawable.menu_icon_about_on);
                title.setText(R.string.setting_about);

                // Two lines: the product label, then the version label and version name, e.g.
                // "<label>\n<version label> 1.2.0" when getVersionName returns "1.2.0".
                String version = getResources().getString(R.string.setting_info_sconsole)+"\n"
                        + getResources().getString(R.string.setting_info_version)+" "+ DeviceInfoManager.getInstance().getVersionName(getActivity());
                ((TextView) view.findViewById(R.id.setting_info_version)).setText(version);
                // needUpdate is read once per check; 2 and 1 both show the update button and
                // new-version text, and only 2 also changes Back and touch handling.
                if(DeviceInfoManager.getInstance().needUpdate(getActivity()) == 2){
                    btnOk = (Button) view.findViewById(R.id.popup_btn_ok);
                    btnOk.setVisibility(View.VISIBLE);
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            goToDeepLink();
                        }
                    });
                    view.findViewById(R.id.popup_bar).setVisibility(View.VISIBLE);
                    String version_detail = getResources().getString(R.string.setting_info_new_version);
                    ((TextView) view.findViewById(R.id.setting_info_version_detail)).setText(version_detail);
                    // With needUpdate at 2, Back closes the dialog and finishes the host activity
                    // as well.
                    getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if(keyCode == KeyEvent.KEYCODE_BACK){
                                dismiss();
                                getActivity().finish();
                            }
                            // Returning false leaves the key event unconsumed, so the dialog's
                            // default key handling still runs.
                            return false;
                        }
                    });
                }else if (DeviceInfoManager.getInstance().needUpdate(getActivity()) == 1) {
                    // Same button and text as the value-2 case, with no Back override, so Back and
                    // outside touches close only this dialog.
                    btnOk = (Button) view.findViewById(R.id.popup_btn_ok);
                    btnOk.setVisibility(View.VISIBLE);
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            goToDeepLink();
                        }
                    });
                    view.findViewById(R.id.popup_bar).setVisibility(View.VISIBLE);
                    String version_detail = getResources().getString(R.string.setting_info_new_version);
                    ((TextView) view.findViewById(R.id.setting_info_version_detail)).setText(version_detail);
                }else {
                    // Any other needUpdate value hides the button and shows the latest-version
                    // text.
                    String version_detail = getResources().getString(R.string.setting_info_latest_version);
                    ((TextView) view.findViewById(R.id.setting_info_version_detail)).setText(version_detail);
                }

                termsOfService = (TextView) view.findViewById(R.id.setting_info_termsofservice);
                // ORing in UNDERLINE_TEXT_FLAG keeps the view's existing paint flags and adds
                // underlining.
                termsOfService.setPaintFlags(termsOfService.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                openSource = (TextView) view.findViewById(R.id.setting_info_opensource);
                openSource.setPaintFlags(openSource.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                // Both links go to this fragment's onClick, which opens a text popup for the one
                // tapped.
                termsOfService.setOnClickListener(this);
                openSource.setOnClickListener(this);
                keyGuide = (LinearLayout) view.findViewById(R.id.popup_guide);
                break;
            case NOTICES:
                view = inflater.inflate(R.layout.setting_notices_dialog, container);
                changeButtonImage(view);

                // Same list setup as the REGISTERGAMES section, including the focus handoff on
                // layout changes.
                recyclerView = (RecyclerView) view.findViewById(R.id.setting_notice_list);
                layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setFocusable(false);
                recyclerView.setFocusableInTouchMode(false);
                recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        recyclerView.requestFocus();
                    }
                });

                icon = (ImageView) view.findViewById(R.id.popup_icon);
                title = (TextView) view.findViewById(R.id.popup_title);

                icon.setImageResource(R.drawable.menu_icon_notices_on);
                title.setText(R.string.setting_notices);
                keyGuide = (LinearLayout) view.findViewById(R.id.popup_guide);

                // Rows arrive asynchronously from NetworkManager; a failed request shows a retry
                // popup.
                getNotices();
                break;
            case CUSTOMER:
                view = inflater.inflate(R.layout.setting_customer_dialog, container);
                changeButtonImage(view);

                icon = (ImageView) view.findViewById(R.id.popup_icon);
                title = (TextView) view.findViewById(R.id.popup_title);

                icon.setImageResource(R.drawable.menu_icon_customer_on);
                title.setText(R.string.setting_customer_services);

                // Detail text and contact line are joined with a blank line between them.
                String customer_detail = getResources().getString(R.string.setting_contact_detail);
                String customer_email = getResources().getString(R.string.setting_contact_email);
                ((TextView) view.findViewById(R.id.setting_customer_message)).setText(customer_detail+"\n\n"+customer_email);

                view.findViewById(R.id.popup_btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_SENDTO with a mailto URI opens an email composer addressed to
                        // that contact; the dialog closes once the composer is started.
                        Uri uri = Uri.parse("mailto:contact@mail.example");
                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                        startActivity(intent);
                        dismiss();
                    }
                });
                break;
            default:
                // Section values without a case get the software button-guide layout with no icon,
                // title or key-guide wiring.
                view = inflater.inflate(R.layout.setting_buttonguide_dialog_sw, container);
                break;
        }
        // A touch that reaches the root view closes the dialog, except in the About section when
        // needUpdate returns 2; returning false lets the touch keep propagating.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(type!=SettingActivity.SETTINGLIST.ABOUT) dismiss();
                else if(DeviceInfoManager.getInstance().needUpdate(getActivity()) !=2) dismiss();
                return false;
            }
        });
        return view;
    }

    /**
     * Sets the select and close key hints to match the connected gamepad type; a type without a
     * case leaves the layout as inflated.
     */
    private void changeButtonImage(View view) {
        switch (BluetoothManager.getInstance().getGamepadType()) {
            // Touch control needs no button hints, so both are hidden.
            case TOUCH:
                view.findViewById(R.id.popup_guide_select_title).setVisibility(View.GONE);
                view.findViewById(R.id.popup_guide_select_icon).setVisibility(View.GONE);
                view.findViewById(R.id.popup_guide_close_title).setVisibility(View.GONE);
                view.findViewById(R.id.popup_guide_close_icon).setVisibility(View.GONE);
                break;
            // Both gamepad cases show the hints and differ only in the drawables used for the
            // keys.
            case SAMSUNGGAMEPAD:
                view.findViewById(R.id.popup_guide_select_title).setVisibility(View.VISIBLE);
                view.findViewById(R.id.popup_guide_select_icon).setVisibility(View.VISIBLE);
                view.findViewById(R.id.popup_guide_close_title).setVisibility(View.VISIBLE);
                view.findViewById(R.id.popup_guide_close_icon).setVisibility(View.VISIBLE);
                view.findViewById(R.id.popup_guide_select_icon).setBackgroundResource(R.drawable.key_select_samsung);
                view.findViewById(R.id.popup_guide_close_icon).setBackgroundResource(R.drawable.key_back_samsung);
                break;
            case OTHERS:
                view.findViewById(R.id.popup_guide_select_title).setVisibility(View.VISIBLE);
                view.findViewById(R.id.popup_guide_select_icon).setVisibility(View.VISIBLE);
                view.findViewById(R.id.popup_guide_close_title).setVisibility(View.VISIBLE);
                view.findViewById(R.id.popup_guide_close_icon).setVisibility(View.VISIBLE);
                view.findViewById(R.id.popup_guide_select_icon).setBackgroundResource(R.drawable.key_select);
                view.findViewById(R.id.popup_guide_close_icon).setBackgroundResource(R.drawable.key_back);
                break;
            default:
                break;
        }
    }

    /**
     * Turns on the loading indicator, registers the result callback, then starts the fetch; the
     * callback has to be set before getDownloadedAppList so the result is delivered here.
     */
    private void getAppList(){
        Loading.getInstance().loadingCircleOn(getActivity());

         // 기기에 설치된 어플리케이션 패키지 목록을 가져옴
        GameListManager glManager = GameListManager.getInstance();
        glManager.setOnPostExcuteCb(new GameListManager.onPostExcuteCb() {
             @Override
             public void onGetData(ArrayList<ApplicationInfo> alAppList) throws IOException{

                 // Appends to the existing list rather than replacing it, so the adapter sees
                 // every app added to this instance so far.
                 for( ApplicationInfo app : alAppList ){
                     alAddGamesList.add(app);
                 }
                 // The adapter receives this fragment, so it can call back into the dialog.
                 recyclerView.setAdapter(new SettingAddGamesAdapter(getActivity(), alAddGamesList, SettingDialogFragment.this));
                 // The loading indicator started in getAppList is turned off here, after the
                 // adapter is set.
                 Loading.getInstance().loadingCircleOff();
             }
        });
        glManager.getDownloadedAppList(getActivity());
    }

    /**
     * Fetches the notice list from a server chosen by the stored server type and fills the notices
     * RecyclerView when the response arrives.
     */
    private void getNotices() {
        Loading.getInstance().loadingCircleOn(getActivity());

        URL url = null;
        try {
            // "DEV" and "STG" select their own endpoints; any other value selects the third.
            String serverType = SharedPreferencesUtil.getInstance().getServerType();
            if(serverType.equals("DEV")){
                url = new URL("https://dev.api-server.example/icaros/gamepad/notice/list");
            }else if(serverType.equals("STG")){
                url = new URL("https://stg.api-server.example/icaros/gamepad/notice/list");
            }else{
                url = new URL("https://api-server.example/icaros/gamepad/notice/list");
            }
        } catch (MalformedURLException e) { e.printStackTrace(); }

        NetworkManager mNetworkManager = NetworkManager.getInstance();
        // The callback is registered on the shared NetworkManager before the download starts.
        mNetworkManager.setOnPostExcuteCb(new NetworkManager.onPostExcuteCb() {
            @Override
            public void onGetData(String str) throws IOException{

                // Any response other than the CONNECTION_ERROR marker is parsed as notice JSON.
                if(str.equals(NetworkManager.CONNECTION_ERROR) == false) {
                    JsonNoticeData noticeData = (JsonNoticeData) JsonUtil.getInstance().jsonToNoticeData(str);
                    // Each parsed item becomes a NoticeData made from its title, description and
                    // post date, in response order.
                    for (JsonNoticeData.Items item : noticeData.notice.item) {
                        alNoticeList.add(new NoticeData(item.title, item.description, item.post_date));
                    }
                    recyclerView.setAdapter(new SettingNoticeAdapter(getActivity(), alNoticeList, SettingDialogFragment.this));
                }else{
                    // On a connection error a network popup is shown instead, while this dialog's
                    // key guide is hidden.
                    FragmentManager fm = getFragmentManager();
                    final PopupDialogFragment dialogFragment = new PopupDialogFragment();
                    dialogFragment.setPopupType(getActivity(), PopupDialogFragment.POPUPLIST.UNABLENETWORK);
                    // The network popup hides this dialog's key guide while it is up and restores
                    // it when dismissed.
                    dialogFragment.setOnDissmissListener(new PopupDialogFragment.OnCustomDialogListener() {
                        @Override
                        public void onDismiss(PopupDialogFragment mDialogFragment) {
                            showPopupGuide();
                        }

                        @Override
                        public void onShow(PopupDialogFragment mDialogFragment) {
                            dismissPopupGuide();
                        }
                    });

                    dialogFragment.btnOk.setText(R.string.popup_network_connect);
                    // Retry closes the popup and calls getNotices again, which turns the loading
                    // indicator back on and re-registers the callback.
                    dialogFragment.btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogFragment.dismiss();
                            getNotices();
                        }
                    });
                    dialogFragment.btnCancel.setText(R.string.popup_network_settings);
                    // The second button opens Wi-Fi settings and leaves the popup open.
                    dialogFragment.btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            // When the dual-screen feature is enabled, the intent is first passed
                            // to SDualScreenActivity.makeIntent with the SUB screen.
                            if(DualScreenFeature.getInstance().isEnabled()) {
                                SDualScreenActivity.makeIntent(getActivity(), intent, SDualScreenActivity.DualScreen.SUB, 0);
                            }
                            startActivity(intent);
                        }
                    });
                    dialogFragment.tvTitle.setText(R.string.popup_title_notice);
                    dialogFragment.tvContent.setText(R.string.popup_network_unable);
                    dialogFragment.show(fm, "NetworkErrorDialog");
                }
                // Runs on both success and error, so the indicator never stays on after a
                // response.
                Loading.getInstance().loadingCircleOff();
            }
        });
        // Request properties are set before doDownloadTask, so they go out with this request: the
        // device language and the value from getMCC.
        mNetworkManager.setRequestProperty("DL", DeviceInfoManager.getInstance().getLanguage());
        mNetworkManager.setRequestProperty("MC", DeviceInfoManager.getInstance().getMCC(getActivity()));
        mNetworkManager.doDownloadTask(url.toString());
    }

    /**
     * INVISIBLE rather than GONE keeps the bar's space, so the layout does not shift while a popup
     * covers it.
     */
    public void dismissPopupGuide(){
        keyGuide.setVisibility(View.INVISIBLE);
    }

    public void showPopupGuide(){
        keyGuide.setVisibility(View.VISIBLE);
    }

    /**
     * Handles taps on the terms-of-service and open-source links; any view other than
     * termsOfService gets the open-source text.
     */
    @Override
    public void onClick(final View view) {
        FragmentManager fm = getFragmentManager();
        final PopupDialogFragment dialogFragment = new PopupDialogFragment();
        // Both links use the OPENSOURCE popup type and differ only in the title and text set
        // below.
        dialogFragment.setPopupType(getActivity(), PopupDialogFragment.POPUPLIST.OPENSOURCE);
        if (view.equals(termsOfService)) {
            dialogFragment.tvTitle.setText(R.string.setting_info_terms_and_conditions);
            // The asset name carries the language code: if getLanguage returns "fr", the file read
            // is termsofservice_fr.txt.
            String fileName = "termsofservice_" + DeviceInfoManager.getInstance().getLanguage() + ".txt";
            AssetManager assetManager = getActivity().getAssets();
            try {
                // Probe for a localized asset; falls back to the default file when missing
                assetManager.open(fileName).close();
                dialogFragment.tvContent.setText(FileIOUtil.getInstance(getActivity()).readStringFromAsset(fileName));
            } catch (IOException e) {
                e.printStackTrace();
                // Reached when no asset exists for the device language, so the generic terms file
                // is shown.
                dialogFragment.tvContent.setText(FileIOUtil.getInstance(getActivity()).readStringFromAsset("termsofservice.txt"));
            }
        } else{
            dialogFragment.tvTitle.setText(R.string.setting_info_open_source_license);
            // The open-source text has a single asset with no per-language variant.
            dialogFragment.tvContent.setText(FileIOUtil.getInstance(getActivity()).readStringFromAsset("opensource.txt"));
        }

        // As with the network popup, the key guide is hidden while this popup shows and restored
        // on dismiss.
        dialogFragment.setOnDissmissListener(new PopupDialogFragment.OnCustomDialogListener() {
            @Override
            public void onDismiss(PopupDialogFragment mDialogFragment) {
                showPopupGuide();
            }

            @Override
            public void onShow(PopupDialogFragment mDialogFragment) {
                dismissPopupGuide();
            }
        });
        dialogFragment.show(fm, "OpenSourceDialog");
    }

    /**
     * Opens the store page for this app's own package, used by the About section's update button.
     */
    private void goToDeepLink() {
        // Launch Galaxy Apps
        Intent intent = new Intent();
        // The target comes only from the custom-scheme URI, built from the package name, with no
        // action set.
        intent.setData(Uri.parse("samsungapps://ProductDetail/"+getActivity().getPackageName()));
        intent.putExtra("type","cover");
        // NEW_TASK starts the store in its own task, CLEAR_TOP reuses an existing instance, and
        // INCLUDE_STOPPED_PACKAGES lets the intent match apps in the stopped state.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        startActivity(intent);
    }
}
