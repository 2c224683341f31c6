/*
 * Runs a game launcher screen. It builds a background, a tab menu, a paged content area and an
 * explanation/indicator strip, loads game data through GameDataManager, and redraws the content
 * area whenever a tab is chosen. Tab events from MenuArea flow into changeContentsArea, and
 * content focus that runs past either edge flows back to MenuArea to pick the neighbouring tab.
 * Page animations set isInputEventLocked so that key and touch events are swallowed until a
 * transition finishes. Receivers registered in onStart and removed in onStop refresh the game list
 * and move the activity between the two screens as the fold state changes.
 */
package game.sec.com.launcher;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.samsung.android.sdk.dualscreen.SDualScreenActivity;
import com.sec.game.vgamepad.common.ApplicationClass;
import com.sec.game.vgamepad.common.database.DatabaseHandler;
import com.sec.game.vgamepad.common.manager.DeviceInfoManager;
import com.sec.game.vgamepad.common.manager.GameListManager;
import com.sec.game.vgamepad.common.model.JsonIntroData;
import com.sec.game.vgamepad.common.util.FileIOUtil;
import com.sec.game.vgamepad.common.util.SharedPreferencesUtil;
import com.sec.game.virtualgamepad.ui.VirtualGamepadActivity;
import com.squareup.picasso.Picasso;

import game.sec.com.launcher.fragment.PopupDialogFragment;
import game.sec.com.launcher.fragment.SettingDialogFragment;
import game.sec.com.launcher.receiver.PackageReceiver;
import game.sec.com.launcher.test.BackgroundArea;
import game.sec.com.launcher.test.ContentsArea;
import game.sec.com.launcher.test.ContentsAreaGestureDetector;
import game.sec.com.launcher.test.ExplanationArea;
import game.sec.com.launcher.test.GameDataManager;
import game.sec.com.launcher.test.MenuArea;
import game.sec.com.launcher.ui.Loading;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class VLauncherActivity extends Activity {
	/**
	 * Request code checked in onActivityResult: a cancelled result finishes the launcher, and any
	 * other result reloads the game data.
	 */
	private final int REQUEST_WELCOME_PAGE = 1000;
	/**
	 * Action and int extra of the fold broadcast handled by DeviceFoldingStateReceiver.
	 */
	private final String FOLDING_STATE_CHANGED = "com.samsung.android.dualscreen.action.FOLDING_STATE_CHANGED";
	private final String FOLDING_STATE = "com.samsung.android.dualscreen.extra.FOLDING_STATE";
	private final int HALL_SENSOR_STATUS_UNFOLD = 1;
	private final int HALL_SENSOR_STATUS_BACKFOLD = 2;
	/**
	 * Last fold extra received, compared against the unfold (1) and backfold (2) constants. It
	 * stays 0 until the first broadcast, and neither branch matches 0, so the shrink listener and
	 * the Wi-Fi settings button act as if the device were not unfolded.
	 */
	private int mFoldingState = 0;

	/**
	 * Broadcast action sent by sendGamepadChangeIntent to announce which pad theme applies to a
	 * package.
	 */
	public final static String ACTION_PADTYPE_CHANGE = "com.sec.game.vgamepad.action.CHANGEPAD";

	private BackgroundArea backgroundArea;
	private MenuArea menuArea;
	private ContentsArea contentsArea;
	public ExplanationArea explanationArea;

	private GameDataManager gameDataManager;
	/**
	 * Database update time seen at the last refresh; onStart reloads the installed list only when
	 * the database reports a newer time.
	 */
	private long lastDBModifiedTime;

	/**
	 * elapsedRealtime of the last content focus or click; the gesture detector reads it through
	 * getLastClickedEventTime.
	 */
	private long mLastFocusedTime;

	/**
	 * True while a content page transition or leave animation runs; the dispatch overrides consume
	 * every input event while it is set.
	 */
	private boolean isInputEventLocked;

	private final int VIRTUAL_GAMEPAD_REQUEST_CODE = 0;
	/**
	 * Package names of every game launched from here, appended once per launch with duplicates
	 * kept; onDestroy force-stops each one.
	 */
	public ArrayList<String> alPlayGameData = new ArrayList<>();

	private SDualScreenActivity mDualScreenActivity;
	/**
	 * Posts the delayed gamepad start after an unfold; its callbacks are cleared in onDestroy.
	 */
	private Handler mFoldHandler = new Handler();

	private IntentFilter mGameListFilter;
	private IntentFilter mFoldingStateFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("GamepadLauncher", "VLauncherActivity, onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);

		if (SettingActivity.instance != null) {
			finish();
		} else {
			mDualScreenActivity = new SDualScreenActivity(this);
			// On a shrink request the task is sent to the back only while the last fold state was
			// unfold; in any other state the request is only logged.
			mDualScreenActivity.setShrinkRequestListener(new SDualScreenActivity.ShrinkRequestListener() {
				@Override
				public void onShrinkRequested(SDualScreenActivity.DualScreen dualScreen, int shrinkRequestType) {
					Log.d("GamepadLauncher", "dualScreen = " + dualScreen + ", getScreen = " + mDualScreenActivity.getScreen());
					if (mFoldingState == HALL_SENSOR_STATUS_UNFOLD)
						moveTaskToBack(true);
				}
			});

			initLayout();
			initIntentFilter();

			final SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
			prefs.initSharedPrefs(this);

			checkLanguageChange(prefs);

			initGameData();
			// Taken after initGameData so that the onStart that follows sees no newer database
			// time and does not reload the list a second time.
			lastDBModifiedTime = DatabaseHandler.getLastUpdateTime(this);

			sendBroadcast(new Intent(LauncherActivity.ACTION_SCONSOLE_LAUNCH));
		}
	}

	/**
	 * An empty stored language only records the current one. A stored language that differs from
	 * the device language (for example "en" stored and the device reporting "ko") records the new
	 * one, deletes the cached intro JSON and resets the init and button-guide flags. It also sets
	 * the notice and staff-picks markers to "0", so those popups are shown again after the next
	 * load.
	 */
	private void checkLanguageChange(SharedPreferencesUtil prefs) {
		if (prefs.getLastLanguage().equals("")) {
			prefs.putLastLanguage(DeviceInfoManager.getInstance().getLanguage());
		} else if (!prefs.getLastLanguage().equals(DeviceInfoManager.getInstance().getLanguage())) {
			prefs.putLastLanguage(DeviceInfoManager.getInstance().getLanguage());
			FileIOUtil.getInstance(this).deleteFile(FileIOUtil.INTROJSON);
			prefs.putAppInit(false);
			prefs.putButtonGuide(false);
			prefs.putShowNoticePopup("0");
			prefs.putShowStaffPicksPopup("0");
		}
	}

	private void initIntentFilter(){
		mGameListFilter = new IntentFilter(PackageReceiver.ACTION_MYGAME_CHANGE);
		mFoldingStateFilter = new IntentFilter(FOLDING_STATE_CHANGED);
	}

	@Override
	protected void onStart() {
		Log.d("GamepadLauncher", "VLauncherActivity, onStart()");
		super.onStart();

		registerReceiver(GameListChangeReceiver, mGameListFilter);
		registerReceiver(DeviceFoldingStateReceiver, mFoldingStateFilter);

		// The content page is redrawn only when the library tab (with or without games) is
		// showing. Store tabs keep their page, but they still read the refreshed list the next
		// time they are drawn.
		if (lastDBModifiedTime < DatabaseHandler.getLastUpdateTime(this)) {
			gameDataManager.refreshInstalledGameList();
			if (contentsArea.getContentsAreaType() == ContentsArea.ContentsAreaType.LIBRARY_MY_GAMES
					|| contentsArea.getContentsAreaType() == ContentsArea.ContentsAreaType.LIBRARY_NO_GAME){
				changeContentsArea(R.id.menu_area_tabs_tab_mygames, true, true, false);
			}
			lastDBModifiedTime = DatabaseHandler.getLastUpdateTime(this);
		}

		sendGamepadChangeIntent(getPackageName());
	}

	@Override
	protected void onResume() {
		Log.d("GamepadLauncher", "VLauncherActivity, onResume()");

		// The sub screen is forced to take focus before super.onResume runs.
		SDualScreenActivity.forceFocusScreen(SDualScreenActivity.DualScreen.SUB);
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.d("GamepadLauncher", "VLauncherActivity, onPause()");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.d("GamepadLauncher", "VLauncherActivity, onStop()");
		super.onStop();

		// Both receivers are removed in one try block. If the first call throws, the second is
		// skipped and both fields are set to null.
		try {
			unregisterReceiver(GameListChangeReceiver);
			unregisterReceiver(DeviceFoldingStateReceiver);
		} catch (IllegalArgumentException ie) {
			ie.printStackTrace();
			GameListChangeReceiver = null;
			DeviceFoldingStateReceiver = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d("GamepadLauncher", "VLauncherActivity, onNewIntent");
		if (SettingActivity.instance != null) {
			finish();
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onDestroy() {
		Log.d("GamepadLauncher", "VLauncherActivity, onDestroy()");
		super.onDestroy();
		// Drops any pending gamepad start so that it cannot fire after the activity is gone.
		mFoldHandler.removeCallbacksAndMessages(null);

		for (String pkgName : alPlayGameData) {
			forceStopPackage(pkgName);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_WELCOME_PAGE:
				if (resultCode == RESULT_CANCELED) {
					finish();
				} else {
					initGameData();
				} break;
		}
	}

	private BroadcastReceiver GameListChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The null check covers broadcasts that arrive before the content area exists. After
			// the refresh, only the library pages are redrawn, with focus and starting from the
			// head.
			if (intent.getAction().equals(PackageReceiver.ACTION_MYGAME_CHANGE) && contentsArea != null) {
				gameDataManager.refreshInstalledGameList();
				switch (contentsArea.getContentsAreaType()) {
					case LIBRARY_MY_GAMES:
					case LIBRARY_NO_GAME:
						changeContentsArea(R.id.menu_area_tabs_tab_mygames, true, true, false);
						break;
				}
			}
		}
	};

	private BroadcastReceiver DeviceFoldingStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the extra yields 0, which matches neither branch below, so it
			// changes nothing except the stored state.
			mFoldingState = intent.getIntExtra(FOLDING_STATE, 0);
			Log.d("GamepadLauncher", "VLauncherActivity, inetent = " + intent.getAction() + ", extra = " + mFoldingState);

			// Unfolding while on the main screen moves the launcher to the sub screen. One second
			// later it opens the gamepad on the main screen as a coupled task, so that both finish
			// together, and marks the launcher as expandable.
			if (mFoldingState == HALL_SENSOR_STATUS_UNFOLD) {
				if (mDualScreenActivity.getScreen().equals(SDualScreenActivity.DualScreen.MAIN)) {
					mDualScreenActivity.moveToScreen(SDualScreenActivity.DualScreen.SUB);
					// Wait before opening the gamepad on the main screen
					mFoldHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Log.d("GamepadLauncher","Move to Sub");

							Intent gamepadIntent = new Intent(Intent.ACTION_MAIN);
							gamepadIntent.setClass(getBaseContext(), VirtualGamepadActivity.class);

							// makeIntent must run before startActivityForResult so that the
							// target-screen and coupled-task settings are already on the intent.
							SDualScreenActivity.makeIntent(VLauncherActivity.this, gamepadIntent, SDualScreenActivity.DualScreen.MAIN, SDualScreenActivity.FLAG_COUPLED_TASK);
							startActivityForResult(gamepadIntent, VIRTUAL_GAMEPAD_REQUEST_CODE);

							mDualScreenActivity.setFinishWithCoupledTask(true);
							mDualScreenActivity.setExpandable(true);
						}
					}, 1000);
				}
			} else if (mFoldingState == HALL_SENSOR_STATUS_BACKFOLD) {
				// Backfolding first removes the coupling so that the launcher is not finished
				// along with the gamepad, then pulls the launcher to the main screen if it sits on
				// the sub screen.
				mDualScreenActivity.setFinishWithCoupledTask(false);
				if (mDualScreenActivity.getScreen().equals(SDualScreenActivity.DualScreen.SUB)) {
					mDualScreenActivity.moveToScreen(SDualScreenActivity.DualScreen.MAIN);
				}
			}
		}
	};

	/**
	 * Looks up ActivityManager.forceStopPackage by reflection at run time. A missing method, an
	 * access failure or an exception inside the call only prints a stack trace; nothing is thrown
	 * to the caller.
	 */
	private void forceStopPackage(String packageName) {
		try {
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			Method forceStopMethod = activityManager.getClass().getMethod("forceStopPackage", String.class);
			forceStopMethod.invoke(activityManager, packageName);

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each area wraps its own view from the layout; the listeners created here reach the other
	 * areas only later, when events arrive.
	 */
	private void initLayout() {
		initBackgroundArea();
		initMenuArea();
		initContentsArea();
		initExplanationArea();
	}

	private void initBackgroundArea() {
		backgroundArea = new BackgroundArea(findViewById(R.id.background_area));
	}

	private void initMenuArea() {
		menuArea = new MenuArea(findViewById(R.id.menu_area), new MenuArea.OnTabEventListener() {
			@Override
			public void onTabSelected(final int tabId, final MenuArea.TabChangeReason tabChangeReason, final MenuArea.TabChangeDirection tabChangeDirection) {
				boolean needLeaveToRight = false;
				switch (tabChangeDirection) {
					case TO_LEFT: needLeaveToRight = true; break;
				}

				if (tabChangeReason == MenuArea.TabChangeReason.START_APP) {
					changeContentsArea(
							tabId
							, needFocus(MenuArea.TabChangeReason.FOCUS_OVERFLOWING_TO_RIGHT)
							, needStartFromHead(MenuArea.TabChangeReason.FOCUS_OVERFLOWING_TO_RIGHT)
							, false
							, true);
				} else {
					contentsArea.startLeaveAnimation(needLeaveToRight, new Runnable() {
						@Override
						public void run() {
							changeContentsArea(tabId, needFocus(tabChangeReason), needStartFromHead(tabChangeReason), needStartFromRight(tabChangeDirection));
						}
					});
				}
			}

			// Focus is placed on the new page only for the two overflow reasons and CHERRY_PICK.
			private boolean needFocus(MenuArea.TabChangeReason tabChangeReason) {
				boolean result = false;
				switch (tabChangeReason) {
					case FOCUS_OVERFLOWING_TO_LEFT:
					case FOCUS_OVERFLOWING_TO_RIGHT:
					case CHERRY_PICK:
						result = true;
						break;
				}
				return result;
			}

			// FOCUS_OVERFLOWING_TO_LEFT is the one focusing reason that does not start from the
			// head; FOCUS_OVERFLOWING_TO_RIGHT, CHERRY_PICK and HAS_FOCUS do.
			private boolean needStartFromHead(MenuArea.TabChangeReason tabChangeReason) {
				boolean result = false;
				switch (tabChangeReason) {
					case FOCUS_OVERFLOWING_TO_RIGHT:
					case CHERRY_PICK:
					case HAS_FOCUS:
						result = true;
						break;
				}
				return result;
			}

			private boolean needStartFromRight(MenuArea.TabChangeDirection tabChangeDirection) {
				return tabChangeDirection == MenuArea.TabChangeDirection.TO_RIGHT;
			}

			@Override
			public void onTabFocusChanged(int tabId, boolean hasFocus) {
				if (hasFocus) {
					explanationArea.hideIndicatorCurrent();
				}
			}

			@Override
			public void onTabFocusLeftToDown() {
				contentsArea.requestFocusToCurrentContent();
			}
		});
	}

	private void initContentsArea() {
		final View contentsAreaView = findViewById(R.id.contents_area);
		contentsArea = new ContentsArea(
				contentsAreaView
				, new ContentsArea.OnContentFocusListener() {
					@Override
					public void onContentFocused(int focusedIndex) {
						// Refreshes the timestamp the gesture detector reads, then points the
						// indicator at the focused item.
						mLastFocusedTime = SystemClock.elapsedRealtime();

						explanationArea.setCurrentIndex(focusedIndex);
						explanationArea.showIndicatorCurrent();
					}

					@Override
					public void onContentFocusOverflowing(boolean toRight) {
						// Moving focus past the right edge selects the next tab, and past the left
						// edge the previous one. The reason given here flows back into
						// onTabSelected, which picks the focus and head-start flags for the new
						// page.
						if (toRight) {
							menuArea.selectNextTab(MenuArea.TabChangeReason.FOCUS_OVERFLOWING_TO_RIGHT);
						} else {
							menuArea.selectPrevTab(MenuArea.TabChangeReason.FOCUS_OVERFLOWING_TO_LEFT);
						}
					}

					@Override
					public void onContentFocusLeftToUp() {
						menuArea.requestFocusToCurrentTab();
					}

					@Override
					public void onContentClicked(ContentsArea.ContentsAreaType contentsAreaType, JsonIntroData.Items item, boolean isRemove) {
						mLastFocusedTime = SystemClock.elapsedRealtime();

						switch (contentsAreaType) {
							case LIBRARY_MY_GAMES:
								// In the library, a remove request opens the confirmation dialog
								// and any other click launches the game. Store pages hand the
								// item's store fields to goToStore.
								if (isRemove) {
									makeRemoveDialog(item);
								} else {
									launchGame(item.pkg_name);
									DatabaseHandler dbHandler = DatabaseHandler.open(VLauncherActivity.this);
									dbHandler.updateInstalledGameOrder(item.pkg_name);
									dbHandler.close();
								}
								break;
							case STORE_STAFF_PICKS:
							case STORE_OTHERS:
								goToStore(item.store_type, item.store_link, item.pkg_name);
								break;
						}
					}
				}, new ContentsArea.OnContentAnimationListener() {
			@Override
			public void onContentPageTransitionStarted() {
				// Transition start and leave start lock input, but only a finished transition
				// unlocks it; a finished leave does nothing. The lock set when a leave starts
				// therefore lasts until the next page transition ends, or until changeContentsArea
				// draws the no-game page, which unlocks it directly.
				lockDispatchInputEvent();
			}

			@Override
			public void onContentPageTransitionFinished() {
				unlockDispatchInputEvent();
			}

			@Override
			public void onContentPageLeaveStarted() {
				lockDispatchInputEvent();
			}

			@Override
			public void onContentPageLeaveFinished() {

			}
		});

		// Touches on the gesture overlay are forwarded to whichever page view is current, and
		// flicks are passed to the content area to turn pages.
		final ContentsAreaGestureDetector gestureDetector = new ContentsAreaGestureDetector(contentsAreaView.getContext(), new ContentsAreaGestureDetector.DispatchTouchEventTargetGetter() {
			@Override
			public View getDispatchTouchEventTarget() {
				return contentsArea.getCurrentContentsAreaView();
			}

			@Override
			public long getLastClickedEventTime() {
				return mLastFocusedTime;
			}
		}, new ContentsAreaGestureDetector.OnGestureListener() {

			@Override
			public void onFlick(boolean toLeft) {
				contentsArea.onFlick(toLeft);
			}
		});

		contentsAreaView.findViewById(R.id.contents_area_gesture_detector).setOnTouchListener(gestureDetector);
	}

	private void initExplanationArea() {
		// Reuses an existing explanation area; in either case it is switched to the
		// LauncherForOtherGamepad mode.
		if (explanationArea == null) {
			explanationArea = new ExplanationArea(findViewById(R.id.explanation_area), this);
		}

		explanationArea.changeMode(ExplanationArea.Mode.LauncherForOtherGamepad);
	}

	/**
	 * A fresh GameDataManager is built on every call, including retries from the network dialog
	 * and a non-cancelled welcome result. On a successful load the first tab is selected. If
	 * needUpdate returns 2, only the update dialog is shown; otherwise the dialog chain starts and
	 * checkUpdate runs. A failed load only hides the loading circle, and an exception shows the
	 * network error dialog.
	 */
	private void initGameData() {
		gameDataManager = new GameDataManager(this);

		final Activity activity = this;

		gameDataManager.load(new GameDataManager.OnLoadingEventListener() {
			@Override
			public void onStart() {
				Loading.getInstance().loadingCircleOn(activity);
			}

			@Override
			public void onFinish(boolean isLoaded) {
				Loading.getInstance().loadingCircleOff();
				if(isLoaded){
					selectFirstTab();
					if(DeviceInfoManager.getInstance().needUpdate(activity) == 2){
						makeUpdateDialog();
					} else {
						showUserDialog();
						DeviceInfoManager.getInstance().checkUpdate(activity);
					}
				}
			}

			@Override
			public void onExceptionOccurred() {
				makeNetworkErrorDialog();
			}
		});
	}

	/**
	 * On the first run the button guide is shown and its flag stored at once. Dismissing the guide
	 * calls this method again, and with the flag now set it moves on to the notice dialog, which
	 * in turn leads to the staff-picks dialog.
	 */
	private void showUserDialog() {
		if (!SharedPreferencesUtil.getInstance().getButtonGuide()) {
			makeButtonGuideDialog();
			SharedPreferencesUtil.getInstance().putButtonGuide(true);
		} else {
			makeNoticeDialog(gameDataManager.getNoticePopup());
		}
	}

	/**
	 * OK dismisses the dialog and retries the whole data load. The other button opens Wi-Fi
	 * settings, routed to the sub screen when the app type is "DUAL" and the last fold state was
	 * unfold.
	 */
	private void makeNetworkErrorDialog(){
		FragmentManager fm = getFragmentManager();
		final PopupDialogFragment dialogFragment = new PopupDialogFragment();
		dialogFragment.setOnDissmissListener(new PopupDialogFragment.OnCustomDialogListener() {
			@Override
			public void onDismiss(PopupDialogFragment mDialogFragment) {
				explanationArea.showButtonView();
			}

			@Override
			public void onShow(PopupDialogFragment mDialogFragment) {
				explanationArea.hideButtonView();
			}
		});
		dialogFragment.setPopupType(this, PopupDialogFragment.POPUPLIST.UNABLENETWORK);
		dialogFragment.btnOk.setText(R.string.popup_network_connect);
		dialogFragment.btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogFragment.dismiss();
				initGameData();
			}
		});
		dialogFragment.btnCancel.setText(R.string.popup_network_settings);
		dialogFragment.btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				if (ApplicationClass.APP_TYPE.equals("DUAL") && mFoldingState == HALL_SENSOR_STATUS_UNFOLD) {
					SDualScreenActivity.makeIntent(VLauncherActivity.this, intent, SDualScreenActivity.DualScreen.SUB, 0);
				}
				startActivity(intent);
			}
		});
		dialogFragment.tvTitle.setText(R.string.popup_title_notice);
		dialogFragment.tvContent.setText(R.string.popup_network_unable);
		dialogFragment.show(fm,"NetworkError");
	}

	/**
	 * Opens on the library when at least one game is installed, otherwise on staff picks, in both
	 * cases with the START_APP reason.
	 */
	private void selectFirstTab() {
		if (gameDataManager.hasInstalledGame()) {
			menuArea.selectTabWithReason(R.id.menu_area_tabs_tab_mygames, MenuArea.TabChangeReason.START_APP);
		} else {
			menuArea.selectTabWithReason(R.id.menu_area_tabs_tab_staffpicks, MenuArea.TabChangeReason.START_APP);
		}
	}

	/**
	 * Convenience form with isStartApp false, used by every caller except the START_APP branch of
	 * onTabSelected.
	 */
	private void changeContentsArea(int tabId, boolean needFocus, boolean needStartFromHead, boolean needStartFromRight) {
		changeContentsArea(tabId,needFocus,needStartFromHead,needStartFromRight,false);
	}

	/**
	 * The library tab draws the installed list, or the no-game page when the list is empty. The
	 * no-game page unlocks input itself, since no page transition will run to do so. Staff picks
	 * set the indicator total from the staff-picks count and the other store tabs from the content
	 * count. Top paid and top free pass true as the last flag, and any other tab id falls through
	 * to the full store list with false.
	 */
	private void changeContentsArea(int tabId, boolean needFocus, boolean needStartFromHead, boolean needStartFromRight, boolean isStartApp) {
		if (tabId == R.id.menu_area_tabs_tab_mygames) {
			backgroundArea.showLibraryBackground();
			explanationArea.setCurrentTextColor(R.color.explanation_area_library_indicator_current_text_color);
			explanationArea.hideIndicatorCurrent();

			if (!gameDataManager.hasInstalledGame()) {
				contentsArea.showNoGame();
				explanationArea.hideIndicator();
				unlockDispatchInputEvent();
			} else {
				contentsArea.showMyGames(gameDataManager.getInstalledGameList(), needFocus, needStartFromHead, needStartFromRight);
				explanationArea.setTotalCount(contentsArea.getTotalContentCount());
				explanationArea.showIndicator();
			}
		} else {
			backgroundArea.showStoreBackground();
			explanationArea.setCurrentTextColor(R.color.explanation_area_store_indicator_current_text_color);
			explanationArea.hideIndicatorCurrent();

			if (tabId == R.id.menu_area_tabs_tab_staffpicks) {
				contentsArea.showStaffPicks(gameDataManager.getStoreStaffPicksGameLsit(), needFocus, needStartFromHead, needStartFromRight, isStartApp);
				explanationArea.setTotalCount(contentsArea.getTotalStaffpicksCount());
				explanationArea.showIndicator();
			} else {
				if (tabId == R.id.menu_area_tabs_tab_toppaid) {
					contentsArea.showStoreGames(gameDataManager.getStoreTopPaidGameList(), needFocus, needStartFromHead, needStartFromRight,true);
				} else if(tabId == R.id.menu_area_tabs_tab_topfree){
					contentsArea.showStoreGames(gameDataManager.getStoreTopFreeGameList(), needFocus, needStartFromHead, needStartFromRight,true);
				} else{
					contentsArea.showStoreGames(gameDataManager.getStoreAllGameList(), needFocus, needStartFromHead, needStartFromRight,false);
				}
				explanationArea.setTotalCount(contentsArea.getTotalContentCount());
				explanationArea.showIndicator();
			}
		}
	}

	private void lockDispatchInputEvent() {
		isInputEventLocked = true;
	}

	private void unlockDispatchInputEvent() {
		isInputEventLocked = false;
	}

	private boolean isDispatchInputEventLocked() {
		return isInputEventLocked;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true while locked reports the event as handled, so it never reaches the views.
		return isDispatchInputEventLocked() ? true : super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return isDispatchInputEventLocked() ? true : super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BUTTON_X:
				Intent intent = new Intent(this, SettingActivity.class);
				startActivity(intent);
				break;
			case KeyEvent.KEYCODE_BUTTON_B:
				makeCloseDialog();
				return true;
			case KeyEvent.KEYCODE_BUTTON_R1:
				menuArea.selectNextTab();
				return true;
			case KeyEvent.KEYCODE_BUTTON_L1:
				menuArea.selectPrevTab();
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Asks for confirmation before closing. Yes dismisses the dialog and finishes the activity; No
	 * only dismisses it. While the dialog is up the explanation buttons stay hidden.
	 */
	private void makeCloseDialog(){
		FragmentManager fm = getFragmentManager();
		final PopupDialogFragment dialogFragment = new PopupDialogFragment();
		dialogFragment.setOnDissmissListener(new PopupDialogFragment.OnCustomDialogListener() {
			@Override
			public void onDismiss(PopupDialogFragment mDialogFragment) {
				explanationArea.showButtonView();
			}

			@Override
			public void onShow(PopupDialogFragment mDialogFragment) {
				explanationArea.hideButtonView();
			}
		});
		dialogFragment.setPopupType(this, PopupDialogFragment.POPUPLIST.CLOSE);
		dialogFragment.btnOk.setText(R.string.popup_btn_yes);
		// Calls performClick on ACTION_UP and returns false, so the event still goes on to the
		// button's own touch handling.
		dialogFragment.btnOk.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP) {
					v.performClick();
				}
				return false;
			}
		});
		dialogFragment.btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogFragment.dismiss();
				finish();
			}
		});
		dialogFragment.btnCancel.setText(R.string.popup_btn_no);
		dialogFragment.btnCancel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP) {
					v.performClick();
				}
				return false;
			}
		});
		dialogFragment.btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogFragment.dismiss();
			}
		});
		dialogFragment.tvTitle.setText(R.string.popup_close_title);
		dialogFragment.tvContent.setText(R.string.popup_close_text);
		dialogFragment.show(fm,"CloseDialog");
	}

	/**
	 * Reuses the settings dialog in its ABOUT form to present the update prompt.
	 */
	private void makeUpdateDialog(){
		FragmentManager fm = getFragmentManager();
		final SettingDialogFragment dialogFragment = new SettingDialogFragment();
		dialogFragment.setDialogType(SettingActivity.SETTINGLIST.ABOUT);
		dialogFragment.setOnDissmissListener(new SettingDialogFragment.OnCustomDialogListener() {
			@Override
			public void onDismiss(SettingDialogFragment mSettingDialogFragment) {
				explanationArea.showButtonView();
			}

			@Override
			public void onShow(SettingDialogFragment mSettingDialogFragment) {
				explanationArea.hideButtonView();
			}
		});
		dialogFragment.show(fm,"UpdateDialog");
	}

	private void makeButtonGuideDialog(){
		FragmentManager fm = getFragmentManager();
		final SettingDialogFragment dialogFragment = new SettingDialogFragment();
		dialogFragment.setDialogType(SettingActivity.SETTINGLIST.BUTTONGUIDE);
		dialogFragment.setOnDissmissListener(new SettingDialogFragment.OnCustomDialogListener() {
			@Override
			public void onDismiss(SettingDialogFragment mSettingDialogFragment) {
				// Re-entering showUserDialog after the guide closes continues the chain with the
				// notice dialog.
				explanationArea.showButtonView();
				showUserDialog();
			}

			@Override
			public void onShow(SettingDialogFragment mSettingDialogFragment) {
				explanationArea.hideButtonView();
			}
		});
		dialogFragment.show(fm,"ButtonGuideDialog");
	}

	/**
	 * Nothing is shown when there is no staff-picks item or when its image URL equals the stored
	 * marker, so each image appears once. A width string of "768" stretches the image to fit; any
	 * other width makes the frame square, using its height, with fixed margins. The marker is
	 * saved right after show, and a language change resets it to "0".
	 */
	private void makeStaffPicksDialog(){
		final JsonIntroData.Items staffpickPopup = gameDataManager.getStaffPicksPopup();
		if (staffpickPopup != null) {
			if (staffpickPopup.staff_pick_image.equals(SharedPreferencesUtil.getInstance().getShowStaffPicksPopup())) {
				return;
			} else {
				FragmentManager fm = getFragmentManager();
				final PopupDialogFragment dialogFragment = new PopupDialogFragment();
				dialogFragment.setPopupType(this, PopupDialogFragment.POPUPLIST.STAFFPICKS);
				if (staffpickPopup.staff_pick_image_width.equals("768")) {
					dialogFragment.staffPicksImage.setScaleType(ImageView.ScaleType.FIT_XY);
				} else {
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dialogFragment.staffPicksLayout.getLayoutParams();
					layoutParams.width = layoutParams.height;
					layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.popup_staffpicks_lmage_long_margin_left);
					layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.popup_staffpicks_lmage_long_margin_right);
					dialogFragment.staffPicksLayout.setLayoutParams(layoutParams);
				}
				// Picasso loads the remote image asynchronously into the dialog's image view.
				Picasso.with(getBaseContext())
						.load(staffpickPopup.staff_pick_image)
						.into(dialogFragment.staffPicksImage);

				dialogFragment.btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogFragment.dismiss();
						goToStore(staffpickPopup.store_type, staffpickPopup.store_link, staffpickPopup.pkg_name);
					}
				});
				dialogFragment.btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogFragment.dismiss();
					}
				});
				dialogFragment.setOnDissmissListener(new PopupDialogFragment.OnCustomDialogListener() {
					@Override
					public void onDismiss(PopupDialogFragment mDialogFragment) {
						explanationArea.showButtonView();
					}

					@Override
					public void onShow(PopupDialogFragment mDialogFragment) {
						explanationArea.hideButtonView();
					}
				});
				dialogFragment.show(fm, "StaffPicksDialog");
				SharedPreferencesUtil.getInstance().putShowStaffPicksPopup(staffpickPopup.staff_pick_image);
			}
		}
	}

	/**
	 * A null notice, or one whose id matches the stored marker, skips straight to the staff-picks
	 * dialog. A new notice is shown, its id stored, and staff picks follow when it is dismissed.
	 */
	private void makeNoticeDialog(JsonIntroData.NoticePopup notice){
		if(notice != null){
			if(!notice.id.equals(SharedPreferencesUtil.getInstance().getShowNoticePopup())){
				FragmentManager fm = getFragmentManager();
				final PopupDialogFragment dialogFragment = new PopupDialogFragment();
				dialogFragment.setPopupType(this, PopupDialogFragment.POPUPLIST.NOTICEPOPUP);
				dialogFragment.tvTitle.setText(R.string.popup_title_notice);
				dialogFragment.tvContent.setText(notice.description);
				dialogFragment.btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogFragment.dismiss();
					}
				});
				dialogFragment.setOnDissmissListener(new PopupDialogFragment.OnCustomDialogListener() {
					@Override
					public void onDismiss(PopupDialogFragment mDialogFragment) {
						explanationArea.showButtonView();
						makeStaffPicksDialog();
					}

					@Override
					public void onShow(PopupDialogFragment mDialogFragment) {
						explanationArea.hideButtonView();
					}
				});
				dialogFragment.show(fm,"NoticeDialog");
				SharedPreferencesUtil.getInstance().putShowNoticePopup(notice.id);
			} else {
				makeStaffPicksDialog();
			}
		} else {
			makeStaffPicksDialog();
		}
	}

	/**
	 * Store type "0" or "1" opens store_link. If no activity resolves that link, the resolve check
	 * throws into its own catch, which builds a details-page URL from pkgName for that store
	 * instead. Types "2" to "6" build no intent and start nothing, unknown types are only logged,
	 * and a null type logs and returns. For the "DUAL" app type the intent is sent to the sub
	 * screen.
	 */
	private void goToStore(String store_type, String store_link, String pkgName) {
		Log.d("StoreLink", "STORE LINK :" + store_link);
		if (store_type != null) {
			Intent intent = null;
			if ("0".equals(store_type))
			{
				try {
					intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(store_link));
					if (getPackageManager().resolveActivity(intent, 0) == null) throw new ActivityNotFoundException(store_link);
				} catch (ActivityNotFoundException e) {
					intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName));
				}
			} else if ("1".equals(store_type)) {
				try {
					intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(store_link));
					if (getPackageManager().resolveActivity(intent, 0) == null) throw new ActivityNotFoundException(store_link);
				} catch (ActivityNotFoundException e) {
					intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + pkgName));
				}
			} else if ("2".equals(store_type) || "3".equals(store_type) || "4".equals(store_type) || "5".equals(store_type) || "6".equals(store_type)) {
				// Known store types without a store intent
			} else {
				Log.d("StoreLink", " CAN NOT FIND STORE_TYPE :" + store_type);
			}
			if (ApplicationClass.APP_TYPE.equals("DUAL") && intent != null) {
				SDualScreenActivity.makeIntent(this, intent, SDualScreenActivity.DualScreen.SUB, 0);
			}
			if (intent != null) {
				startActivity(intent);
			}
		} else {
			Log.d("StoreLink", " STORE_TYPE IS NULL");
		}
	}

	/**
	 * Any failure to start the game, such as a package with no launch intent, is only printed. The
	 * package is still recorded for force-stop, the theme broadcast is still sent, and its order
	 * is still updated in the database.
	 */
	private void launchGame(String pkgName) {
		try {
			startActivity(getPackageManager().getLaunchIntentForPackage(pkgName));
		} catch (Exception e) {
			e.printStackTrace();
		}
		alPlayGameData.add(pkgName);
		sendGamepadChangeIntent(pkgName);
		DatabaseHandler dbHandler = DatabaseHandler.open(VLauncherActivity.this);
		dbHandler.updateInstalledGameOrder(pkgName);
		dbHandler.close();
	}

	private void makeRemoveDialog(final JsonIntroData.Items item){
		FragmentManager fm = getFragmentManager();
		final PopupDialogFragment dialogFragment = new PopupDialogFragment();
		dialogFragment.setOnDissmissListener(new PopupDialogFragment.OnCustomDialogListener() {
			@Override
			public void onDismiss(PopupDialogFragment mDialogFragment) {
				explanationArea.showButtonView();
			}

			@Override
			public void onShow(PopupDialogFragment mDialogFragment) {
				explanationArea.hideButtonView();
			}
		});
		dialogFragment.setPopupType(this, PopupDialogFragment.POPUPLIST.REMOVEPOPUP);
		final Activity activity = this;
		dialogFragment.btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The uninstall call and its toast run only when the checkbox is ticked. Either
				// way the game is removed from the manager's list and the library page is redrawn
				// before the dialog closes.
				if(dialogFragment.cbUninstall.isChecked()) {
					try {
						GameListManager.getInstance().uninstallGame(activity, item.pkg_name);
						String msg = getResources().getString(R.string.toast_remove_game, item.game_name);
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
				gameDataManager.uninstallGame(item.pkg_name);
				changeContentsArea(R.id.menu_area_tabs_tab_mygames, true, true, false);
				dialogFragment.dismiss();
			}
		});

		dialogFragment.btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogFragment.dismiss();
			}
		});

		dialogFragment.tvTitle.setText(R.string.popup_remove);
		dialogFragment.tvContent.setText(item.game_name);
		dialogFragment.show(fm,"RemoveDialog");
	}

	/**
	 * Maps the stored controller type to a theme name, for example "RC" to "Racing style"; any
	 * unlisted code gives "Console style". The result is broadcast with the requester, package and
	 * theme extras. type.equals is called directly, so a null type would throw
	 * NullPointerException.
	 */
	private void sendGamepadChangeIntent(String pkg_name){
		String targetTheme;
		DatabaseHandler dbHandler = DatabaseHandler.open(this);
		String type = dbHandler.getControllerType(pkg_name);
		if(type.equals("AR")){ targetTheme = "Arcade style"; } else
		if(type.equals("B1")) { targetTheme = "Basic style"; } else
		if(type.equals("B2")){ targetTheme = "Casual style"; } else
		if(type.equals("RC")){ targetTheme = "Racing style"; } else
		if(type.equals("RP")){ targetTheme = "RPG style"; }
		else { targetTheme = "Console style"; }
		dbHandler.close();
		Intent intent = new Intent(ACTION_PADTYPE_CHANGE);
		intent.putExtra("requester","launcher");
		intent.putExtra("package",pkg_name);
		intent.putExtra("theme",targetTheme);
		sendBroadcast(intent);
	}

	@Override
	public void onBackPressed() {
		makeCloseDialog();
	}
}
