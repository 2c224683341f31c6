/*
 * Lists installed apps that can be added as games. Tapping a row asks a remote service whether
 * that package is a game. On a yes, the game is written to the local database, removed from the
 * list and a toast is shown; on a no, a failure popup appears, and on a connection error a retry
 * popup appears. The constructor loads the store catalogue once, so the database insert can prefer
 * a catalogue entry and fall back to the label and icon from the package manager. The field
 * registerPosition links the steps: the click sets it, registerGame reads it to build the query,
 * and postRegisterGame reads it again when the asynchronous reply arrives.
 */
package game.sec.com.launcher.data;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.sdk.dualscreen.SDualScreenActivity;
import com.sec.game.vgamepad.common.database.DatabaseHandler;
import com.sec.game.vgamepad.common.manager.DeviceInfoManager;
import com.sec.game.vgamepad.common.manager.DualScreenFeature;
import com.sec.game.vgamepad.common.manager.NetworkManager;
import com.sec.game.vgamepad.common.model.JsonGameData;
import com.sec.game.vgamepad.common.model.JsonIntroData;
import com.sec.game.vgamepad.common.util.FileIOUtil;
import com.sec.game.vgamepad.common.util.JsonUtil;

import game.sec.com.launcher.R;
import game.sec.com.launcher.SettingActivity;
import game.sec.com.launcher.fragment.PopupDialogFragment;
import game.sec.com.launcher.fragment.SettingDialogFragment;
import game.sec.com.launcher.test.GameDataManager;
import game.sec.com.launcher.ui.Loading;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SettingAddGamesAdapter extends RecyclerView.Adapter<SettingAddGamesAdapter.ViewHolder> {

    /**
     * Catalogue entries loaded once in the constructor; while it is null, getStoreGameInfo returns
     * null and every registration takes the package-manager path.
     */
    private List<JsonIntroData.Items> storeAllGameList;

    /**
     * The constructor replaces this empty list with the caller's list object, so the removals in
     * postRegisterGame change the caller's list as well.
     */
    private ArrayList<ApplicationInfo> alAddGamesList = new ArrayList<>();

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView icon;

        public ViewHolder(final View itemView) {
            super(itemView);
            itemView.setFocusable(true);
            // The row index is stored in registerPosition before registerGame runs, because
            // registerGame and the later reply callback read the index from that field rather than
            // from a parameter.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.requestFocusFromTouch();
                    registerPosition = getPosition();
                    registerGame();
                }
            });
            // Each touch event is fed to a GestureDetector that turns a single tap-up into
            // performClick, so taps reach the same click handler as key presses.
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

            title = (TextView)itemView.findViewById(R.id.setting_addgames_item_title);
            icon = (ImageView)itemView.findViewById(R.id.setting_addgames_item_icon);
        }
    }

    private Context mContext;
    private PackageManager pm;
    /**
     * Index into alAddGamesList of the row being registered; it is only meaningful between a click
     * and the end of postRegisterGame.
     */
    private int registerPosition = 0;
    private SettingDialogFragment settingDialogFragment;

    public SettingAddGamesAdapter(Context context, ArrayList<ApplicationInfo> addGameList, SettingDialogFragment dialogFragment) {
        mContext = context;
        alAddGamesList = addGameList;
        pm = mContext.getPackageManager();
        settingDialogFragment = dialogFragment;

        // GameStore 에 있는 전체 목록을 가져온다.
        GameDataManager gameDataManager = new GameDataManager(context);
        gameDataManager.load(null, true);
        // The catalogue is read only here, so games added to the store after the adapter is built
        // are not found by getStoreGameInfo.
        storeAllGameList = gameDataManager.getStoreAllGameList();
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.setting_registergames_list_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.title.setText(alAddGamesList.get(position).loadLabel(pm));

        // 디바이더라인을 줄이기 위해 간격을 -numpx 만큼 물려줍니다.
        RecyclerView.LayoutParams layoutItemArea = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // Both branches set the margin, because a recycled holder may last have been bound as a
        // different row. For three items, rows 0 and 1 get the negative margin so each overlaps
        // the next, and row 2 gets 0.
        if (position == getItemCount() - 1) {
            // 마지막rowline 은 margin 을 0으로 주어서 겹치는 라인을 없앱니다.
            layoutItemArea.bottomMargin = 0;
            holder.itemView.setLayoutParams(layoutItemArea);
        } else {
            layoutItemArea.bottomMargin = -27;
            holder.itemView.setLayoutParams(layoutItemArea);
        }

        try {
            // A restricted context for the other package gives access to its resources, so the
            // icon can be fetched at XXHIGH density; if the package is not found, the catch falls
            // back to the package manager's icon.
            Context otherAppCtx = mContext.createPackageContext(alAddGamesList.get(position).packageName, Context.CONTEXT_RESTRICTED);

            Drawable icon = otherAppCtx.getResources().getDrawableForDensity(alAddGamesList.get(position).icon, DisplayMetrics.DENSITY_XXHIGH);

            holder.icon.setImageDrawable(icon);

        } catch (PackageManager.NameNotFoundException e) {
            // 아이콘을 불러오지 못하면 패키지매니저의 기본 아이콘을 사용합니다.
            holder.icon.setImageDrawable(alAddGamesList.get(position).loadIcon(pm));
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return alAddGamesList.size();
    }

    // storeAllGameList 에서 파라미터로 들어온 패키지명과 같은 게임을 찾아 반환합니다.
    private JsonIntroData.Items getStoreGameInfo(String packageName) {
        JsonIntroData.Items rtnItem = null;
        if (storeAllGameList != null) {
            for(JsonIntroData.Items item : storeAllGameList) {
                if (item.pkg_name.equals(packageName)) {
                    rtnItem = item;
                    break;
                }
            }
        }

        return rtnItem;
    }

    // 앱스토어에 등록이 되어있으면 JsonData 에 있는 Item 을 넣습니다.
    // 앱스토어에 등록되어있지 않다면 패키지매니저를 통해 정보를 파싱해서 넣습니다.
    private void insertGameToDB(ApplicationInfo game) {
        // A catalogue hit is stored as the store item as it is; otherwise a row is built from the
        // package manager's data with empty store and download fields.
        JsonIntroData.Items storeItem = getStoreGameInfo(game.packageName);
        if (storeItem != null) {
            DatabaseHandler dbHandler = DatabaseHandler.open(mContext);
            dbHandler.insertInstalledGame( storeItem );
            dbHandler.close();
        } else {

            // 앱스토어에 존재하지 않는 게임이라면 게임의 기본 정보를 아래 변수들에 세팅한다.
            String pkgName = game.packageName;

            String emptyStoreInfo = "";
            String emptyDownloadInfo = "";

            // 아이콘
            String strIconPath;
            Drawable icon;
            Context otherAppCtx;

            try {
                otherAppCtx = mContext.createPackageContext(game.packageName, Context.CONTEXT_RESTRICTED);
                icon = otherAppCtx.getResources().getDrawableForDensity(game.icon, DisplayMetrics.DENSITY_XXHIGH);

            } catch (PackageManager.NameNotFoundException e) {
                // 아이콘을 불러오지 못하면 패키지매니저의 기본 아이콘을 사용합니다.
                icon = game.loadIcon(pm);
                e.printStackTrace();
            }

            // The bitmap is written to a file keyed by the package name, and the returned path is
            // what gets stored in the DB row.
            // Adaptive and vector icons are no BitmapDrawable, so the icon is drawn into a bitmap.
            Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            icon.draw(new Canvas(bitmap));
            strIconPath = FileIOUtil.getInstance(mContext).saveBitmap( bitmap, pkgName );

            // 아이콘 저장 경로를 포함한 나머지 필수 정보는 아래 넣어준다.
            DatabaseHandler dbHandler = DatabaseHandler.open(mContext);
            // Arguments in order: package name, label, two empty store fields, the saved icon
            // path, two empty download fields and the fixed value "CS".
            dbHandler.insertInstalledGame(
                    pkgName,
                    game.loadLabel(pm).toString(),
                    emptyStoreInfo,
                    emptyStoreInfo,
                    strIconPath,
                    emptyDownloadInfo,
                    emptyDownloadInfo,
                    "CS"
            );
            dbHandler.close();
        }
    }

    // 서버에 게임 여부를 확인 요청
    private void registerGame( ) {
        // The loading circle is turned off at the end of the reply callback in both the success
        // and the error branch.
        Loading.getInstance().loadingCircleOn(mContext);

        Uri.Builder urlBuilder = new Uri.Builder();
        urlBuilder.scheme("https");
        urlBuilder.authority("service-gamehome.game-mode.net");
        urlBuilder.appendPath("icaros");
        urlBuilder.appendPath("gamepad");
        urlBuilder.appendPath("game");
        // The query carries the package name of the row at registerPosition, so that field must
        // already be set when this runs.
        urlBuilder.appendQueryParameter("pn", alAddGamesList.get(registerPosition).packageName);

        NetworkManager mNetworkManager = NetworkManager.getInstance();

        mNetworkManager.setOnPostExcuteCb(new NetworkManager.onPostExcuteCb() {
            @Override
            public void onGetData(String jsonMessage) throws IOException {
                // A positive answer needs result_code "000" and "Y" in the game field of the first
                // item; any other parsed reply counts as a refusal.
                if(!jsonMessage.equals(NetworkManager.CONNECTION_ERROR)) {
                    JsonUtil jsonUtil = JsonUtil.getInstance();
                    JsonGameData jsonGameData = (JsonGameData) jsonUtil.jsonToGameData(jsonMessage);

                    if(jsonGameData.result_code.equals("000") && jsonGameData.data.items.get(0).game.equals("Y")) {
                        postRegisterGame(true);
                    } else {
                        postRegisterGame(false);
                    }
                } else {
                    // On a connection error, OK dismisses the popup and calls registerGame again
                    // with the same registerPosition, while the other button opens the Wi-Fi
                    // settings.
                    FragmentManager fm = ((Activity)mContext).getFragmentManager();
                    final PopupDialogFragment dialogFragment = new PopupDialogFragment();
                    dialogFragment.setPopupType(mContext, PopupDialogFragment.POPUPLIST.UNABLENETWORK);
                    dialogFragment.btnOk.setText(R.string.popup_network_connect);
                    dialogFragment.btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogFragment.dismiss();
                            registerGame();
                        }
                    });
                    dialogFragment.btnCancel.setText(R.string.popup_network_settings);
                    dialogFragment.btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            // When the dual-screen feature is enabled, the settings intent is
                            // first prepared to target the sub screen.
                            if(DualScreenFeature.getInstance().isEnabled()) {
                                SDualScreenActivity.makeIntent(mContext, intent, SDualScreenActivity.DualScreen.SUB, 0);
                            }
                            mContext.startActivity(intent);
                        }
                    });
                    dialogFragment.tvTitle.setText(R.string.popup_title_notice);
                    dialogFragment.tvContent.setText(R.string.popup_network_unable);
                    dialogFragment.show(fm, "NetworkErrorDialog");
                }
                Loading.getInstance().loadingCircleOff();
            }
        });

        DeviceInfoManager deviceInfoManager = DeviceInfoManager.getInstance();

        // The language and MCC headers are set on the shared manager before the request starts, so
        // they travel with this download.
        mNetworkManager.setRequestProperty("DL", deviceInfoManager.getLanguage());
        mNetworkManager.setRequestProperty("MC", deviceInfoManager.getMCC(mContext));
        mNetworkManager.doDownloadTask(urlBuilder.build().toString());
    }

    // 게임 확인 결과에 따라 등록하거나 실패 팝업을 띄웁니다.
    private void postRegisterGame(boolean isApplied) {
        // The item is fetched before removal because insertGameToDB still needs its package name
        // and icon.
        ApplicationInfo addGame = alAddGamesList.get(registerPosition);

        if (isApplied) {
            insertGameToDB(addGame);
            alAddGamesList.remove(registerPosition);
            // A full refresh rebinds every row, so the former second-to-last row now gets the zero
            // bottom margin of the new last row.
            notifyDataSetChanged();

            Toast toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_game_registered), Toast.LENGTH_LONG);
            toast.show();
        } else {
            // Here the context is cast to SettingActivity, so this adapter must be built with that
            // activity as its context.
            FragmentManager fm = ((SettingActivity)mContext).getFragmentManager();
            final PopupDialogFragment dialogFragment = new PopupDialogFragment();
            dialogFragment.setPopupType(mContext, PopupDialogFragment.POPUPLIST.REGISTERFAIL, settingDialogFragment);
            dialogFragment.tvTitle.setText(R.string.popup_registration_failed);
            dialogFragment.tvContent.setText(R.string.popup_registration_failed_detail);
            dialogFragment.btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogFragment.dismiss();
                }
            });
            dialogFragment.show(fm, "RegisterFailDailog");
        }
    }

}
