/*
 * Lets the user rearrange and configure the elements of one theme's virtual gamepad, then returns
 * whether anything was saved. init builds an editable gamepad view from the theme, then an
 * ElementEditor that edits the selected element and an ElementDrawer that lists the elements, each
 * reporting changes back through listeners. Two dirty checkers compare the edited controllable
 * elements against the last saved layout and against the default. The default checker enables the
 * reset button, and the saved checker decides whether back press asks to save. Reset rebuilds the
 * gamepad and editor from the default, and save persists the layout and marks the result as
 * needing a refresh.
 */
package com.sec.game.virtualgamepad.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.sec.game.sgamepad.R;
import com.sec.game.vgamepad.common.util.SharedPreferencesUtil;
import com.sec.game.virtualgamepad.Util;
import com.sec.game.virtualgamepad.VirtualGamepad;
import com.sec.game.virtualgamepad.builder.VirtualGamepadBuilder;
import com.sec.game.virtualgamepad.builder.VirtualGamepadHolder;
import com.sec.game.virtualgamepad.editor.ElementEditor;
import com.sec.game.virtualgamepad.editor.VirtualGamepadDirtyChecker;
import com.sec.game.virtualgamepad.element.Element;

import game.sec.com.launcher.util.DisplayUtil;

import java.util.List;

public class VirtualGamepadEditActivity extends Activity {
    private ViewGroup rootView;     // virtual gamepad setting dialog

    private ViewGroup virtualGamepadArea;   // virtual gamepad will be attached
    private View virtualGamepadMenuDummy;   // bg dummy for hide menu that has pressed state
    private View virtualGamepadEditorAreaView;
    private View virtualGamepadElementDrawerArea;

    private View actionButtonAreaSave;
    private View actionButtonAreaReset;

    private ElementEditor elementEditor;
    private ElementDrawer virtualGamepadElementDrawer;

    /**
     * Replaced on reset; each holder is recycled before being dropped or on destroy.
     */
    private VirtualGamepadHolder virtualGamepadHolder;  // init 시 만들어 지도록
    private VirtualGamepad editBaseVirtualGamepad;      // 가장 최신에 저장 된 gamepad 혹은 default
    private VirtualGamepad defaultVirtualGamepad;

    /**
     * Reports whether the edited layout differs from the last saved one; drives the save prompt on
     * back press.
     */
    private VirtualGamepadDirtyChecker editBaseDirtyChecker;
    /**
     * Reports whether the edited layout differs from the default; drives whether reset is enabled.
     */
    private VirtualGamepadDirtyChecker defaultDirtyChecker;

    /**
     * Set only by saveVirtualGamepad; tells closeActivity to clear the cached preview and to
     * report that a refresh is needed.
     */
    private boolean isSaved;

    private String targetThemeName;

    public VirtualGamepadEditActivity() {
        isSaved = false;

        // Created in the constructor so both checkers exist before initVirtualGamepad calls init
        // on them.
        editBaseDirtyChecker = new VirtualGamepadDirtyChecker();
        defaultDirtyChecker = new VirtualGamepadDirtyChecker();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_virtual_gamepad_menu_edit);

        targetThemeName = getIntent().getExtras().getString(Util.EXTRA_KEY_THEME_NAME);

        // init does not use rootView, so the layout is built and filled before rootView is looked
        // up for scale correction.
        init();

        rootView = (ViewGroup) findViewById(R.id.menu_edit_dialog);

        DisplayUtil.correctScale(rootView);

        // The guide is shown once per install: the flag is stored right after showing it, and the
        // dialog cannot be closed by touch or back.
        if (!SharedPreferencesUtil.getInstance().getInitEditGuideShown()) {
            EditGuideDialogFragment dialogFragment = new EditGuideDialogFragment();
            dialogFragment.setBaseThemeName(targetThemeName);
            dialogFragment.setClosableByTouch(false);
            dialogFragment.setClosableByBackPress(false);
            dialogFragment.show(getFragmentManager(), "editGuideDialog");
            SharedPreferencesUtil.getInstance().setInitEditGuideShown(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (virtualGamepadHolder != null) {
            virtualGamepadHolder.recycle();
        }
    }

    private void init() {
        Util.init(this);

        initLayout();

        initActionButton();

        // Order matters: the gamepad holder must exist before the editor, which takes the holder,
        // and before the drawer, which takes the gamepad.
        initVirtualGamepad(false);
        initVirtualGamepadEditor();
        initVirtualGamepadElementDrawer();

        List<Element> elementList = virtualGamepadElementDrawer.getElementList();
        // The first enabled element in the drawer's list becomes the initial edit target; if none
        // is enabled, nothing is selected.
        for (Element element : elementList) {
            if (element.enable) {
                elementEditor.setEditTarget(element, false);
                break;
            }
        }

        updateResetButton();
    }

    private void initLayout() {
        View editArea = findViewById(R.id.menu_edit_dialog_edit_area);
        virtualGamepadArea = (ViewGroup) editArea.findViewById(R.id.menu_edit_dialog_edit_area_virtual_gamepad_area);
        virtualGamepadMenuDummy = virtualGamepadArea.findViewById(R.id.menu_edit_dialog_edit_area_virtual_gamepad_area_menu_dummy);
        virtualGamepadMenuDummy.setVisibility(View.INVISIBLE);
        virtualGamepadEditorAreaView = editArea.findViewById(R.id.menu_edit_dialog_edit_area_editor_area);

        virtualGamepadElementDrawerArea = findViewById(R.id.menu_edit_dialog_drawer_area);

        View actionButtonArea = findViewById(R.id.menu_edit_dialog_action_button_area);
        actionButtonAreaSave = actionButtonArea.findViewById(R.id.menu_edit_dialog_action_button_save);
        actionButtonAreaReset = actionButtonArea.findViewById(R.id.menu_edit_dialog_action_button_reset);
    }

    private void initActionButton() {
        actionButtonAreaSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save always closes the activity straight after, so the saved-state checker is
                // not re-initialized.
                saveVirtualGamepad();
                closeActivity();
            }
        });

        actionButtonAreaReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogFragment dialogFragment = new AlertDialogFragment();
                dialogFragment.setTitle(R.string.alert_dialog_title_notice);
                dialogFragment.setBody(R.string.alert_dialog_body_reset);
                dialogFragment.setNegative(R.string.alert_dialog_button_cancel);
                dialogFragment.setPositive(R.string.alert_dialog_button_ok);
                dialogFragment.setYesClickListener(new AlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick() {
                        resetVirtualGamepad();
                    }
                });
                dialogFragment.show(getFragmentManager(), "resetDialog");
            }
        });
    }

    private void initVirtualGamepad(boolean loadDefault) {
        // loadDefault is false on first entry and true on reset, which builds from the theme's
        // default layout instead of the saved one.
        VirtualGamepadBuilder builder = VirtualGamepadBuilder.create(this, targetThemeName, loadDefault);
        builder.setEditable(true);
        builder.setEditTargetListener(new ElementEditor.OnElementSelectListener() {
            @Override
            public void onElementSelected(Element element) {
                // elementEditor is read when an element is selected, not here, so it may be
                // created after this listener and replaced on reset.
                elementEditor.setEditTarget(element, true);
            }
        });

        virtualGamepadHolder = builder.build();

        // Inserted at index 0 so it sits beneath the menu dummy and other children;
        // removeVirtualGamepad relies on this by removing index 0.
        virtualGamepadArea.addView(virtualGamepadHolder.getVirtualGamepadView(), 0);

        // Separate gamepad instances used only as comparison references for the dirty checkers.
        editBaseVirtualGamepad = Util.getVirtualGamepad(targetThemeName);
        defaultVirtualGamepad = Util.getVirtualGamepadDefault(targetThemeName);

        initVirtualGamepadDirtyMap();
    }

    private void initVirtualGamepadDirtyMap() {
        List<Element> editingElementList = virtualGamepadHolder.getVirtualGamepad().getControllableElementList();
        List<Element> editBaseElementList = editBaseVirtualGamepad.getControllableElementList();
        List<Element> defaultElementList = defaultVirtualGamepad.getControllableElementList();

        // Both checkers take the same live list of elements being edited, so one updateDirty call
        // per edit keeps both current.
        editBaseDirtyChecker.init(editingElementList, editBaseElementList);
        defaultDirtyChecker.init(editingElementList, defaultElementList);
    }

    /**
     * Called for every element edit, so the reset button state follows each change.
     */
    private void updateElementDirty(Element element) {
        editBaseDirtyChecker.updateDirty(element);
        defaultDirtyChecker.updateDirty(element);
        updateResetButton();
    }

    private void initVirtualGamepadEditor() {
        ElementEditor.OnElementDisableListener elementDisableListener = new ElementEditor.OnElementDisableListener() {
            @Override
            public void onElementDisabled(Element element) {
                virtualGamepadElementDrawer.updateElement(element);
            }
        };

        ElementEditor.OnElementEditListener elementEditListener = new ElementEditor.OnElementEditListener() {
            @Override
            public void onElementEdited(Element element) {
                updateElementDirty(element);
            }
        };

        elementEditor = new ElementEditor(virtualGamepadEditorAreaView, virtualGamepadHolder, elementDisableListener, elementEditListener);
    }

    private void initVirtualGamepadElementDrawer() {
        ElementDrawer.ElementSelectListener selectListener = new ElementDrawer.ElementSelectListener() {
            @Override
            public void onElementSelected(Element element) {
                // Picking an element from the drawer enables it on the gamepad and makes it the
                // edit target in one step.
                elementEditor.setElementEnabled(element, true);
                elementEditor.setEditTarget(element, true);
            }

            @Override
            public void onElementOptionChanged(Element element) {
                elementEditor.updateElement(element);
            }

        };

        VirtualGamepad virtualGamepad = virtualGamepadHolder.getVirtualGamepad();
        virtualGamepadElementDrawer = new ElementDrawer(virtualGamepadElementDrawerArea, virtualGamepad, selectListener);
    }

    private void saveVirtualGamepad() {
        // The menu dummy is visible only while the save call runs, and arrangeOrder runs first so
        // the saved gamepad reflects the arranged order.
        virtualGamepadMenuDummy.setVisibility(View.VISIBLE);
        virtualGamepadHolder.arrangeOrder();
        VirtualGamepad virtualGamepad = virtualGamepadHolder.getVirtualGamepad();
        Util.saveEditedVirtualGamepad(virtualGamepadArea, virtualGamepad);
        virtualGamepadMenuDummy.setVisibility(View.INVISIBLE);

        isSaved = true;
    }

    private void resetVirtualGamepad() {
        // Reset replaces the gamepad view and the editor, but keeps the drawer and points it at
        // the new gamepad. Reset does not save, so isSaved is unchanged.
        removeVirtualGamepad();

        // This also re-initializes both dirty checkers against the rebuilt gamepad.
        initVirtualGamepad(true);
        initVirtualGamepadEditor();

        VirtualGamepad virtualGamepad = virtualGamepadHolder.getVirtualGamepad();
        virtualGamepadElementDrawer.changeVirtualGamepad(virtualGamepad);

        updateResetButton();
    }

    private void removeVirtualGamepad() {
        virtualGamepadArea.removeViewAt(0);
        virtualGamepadHolder.recycle();
    }

    private void updateResetButton() {
        // Reset is enabled only while the layout differs from the default.
        actionButtonAreaReset.setEnabled(defaultDirtyChecker.isDirty());
    }

    @Override
    public void onBackPressed() {
        // Asks only when there are changes since the last save. Cancel closes without saving, and
        // save stores the layout before closing, so both buttons end the activity.
        if (editBaseDirtyChecker.isDirty()) {
            final AlertDialogFragment dialogFragment = new AlertDialogFragment();
            dialogFragment.setTitle(R.string.alert_dialog_title_save);
            dialogFragment.setBody(R.string.alert_dialog_body_save);
            dialogFragment.setNegative(R.string.alert_dialog_button_cancel);
            dialogFragment.setPositive(R.string.alert_dialog_button_save);
            dialogFragment.setNoClickListener(new AlertDialogFragment.OnClickListener() {
                @Override
                public void onClick() {
                    dialogFragment.forceCloseDialog();
                    closeActivity();
                }
            });
            dialogFragment.setYesClickListener(new AlertDialogFragment.OnClickListener() {
                @Override
                public void onClick() {
                    saveVirtualGamepad();
                    dialogFragment.forceCloseDialog();
                    closeActivity();
                }
            });
            dialogFragment.show(getFragmentManager(), "trySaveDialog");
        } else {
            closeActivity();
        }
    }

    private void closeActivity() {
        // After a save, the cached preview for this theme is cleared so it is rebuilt from the new
        // layout.
        if (isSaved) {
            VirtualGamepad virtualGamepad = virtualGamepadHolder.getVirtualGamepad();
            Util.clearPreviewImage(virtualGamepad.themeName, virtualGamepad.preview);
        }

        Intent intent = new Intent();
        intent.putExtra(Util.EXTRA_KEY_NEED_REFRESH, isSaved);
        // RESULT_OK is returned even when nothing was saved; the need-refresh extra tells the
        // caller whether anything changed.
        setResult(RESULT_OK, intent);
        finish();
    }
}
