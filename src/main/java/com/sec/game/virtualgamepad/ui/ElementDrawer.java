/*
 * Drives the slide-up element drawer in the gamepad editor. The drawer is a horizontal
 * RecyclerView of the gamepad's controllable elements, and a checkbox holds its open or closed
 * state. Checking the box sets the drawer's bottom margin to 0, and unchecking it sets the margin
 * to minus the drawer height. Each row can add a disabled element or flip an option on an enabled
 * one: the dynamic mode of an AnalogPad, or the toggle mode of a "BUTTON_TOGGLE" Button. Both
 * actions are reported through ElementSelectListener. The outer class forwards gamepad swaps and
 * element refreshes to the adapter.
 */
package com.sec.game.virtualgamepad.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.sec.game.sgamepad.R;
import com.sec.game.virtualgamepad.Util;
import com.sec.game.virtualgamepad.VirtualGamepad;
import com.sec.game.virtualgamepad.element.AnalogPad;
import com.sec.game.virtualgamepad.element.Button;
import com.sec.game.virtualgamepad.element.Element;

import java.util.List;

public class ElementDrawer {

    private View drawerView;
    private ElementSelectListener elementSelectListener;

    private RecyclerView drawer;
    /**
     * Pixel height of the drawer, used as a negative bottom margin to hide the drawer when it is
     * closed.
     */
    private int drawerHeight;
    private CheckBox openCheck;
    /**
     * Dim alpha read as a float from a dimension resource. It marks options that are off, and it
     * is also applied to the images of enabled elements.
     */
    private float optionUncheckedAlpha;

    private ElementAdapter elementAdapter;

    public ElementDrawer(View drawerView, VirtualGamepad vgp, ElementSelectListener elementSelectListener) {
        this.drawerView = drawerView;
        this.elementSelectListener = elementSelectListener;
        // The RecyclerView must exist before initCheckBox, because the checked-change listener
        // reads drawer and drawerHeight.
        initRecyclerView(vgp);
        initCheckBox();
        close();
    }

    public void changeVirtualGamepad(VirtualGamepad vgp) {
        elementAdapter.changeVirtualGamepad(vgp);
    }

    public void updateElement(Element el) {
        elementAdapter.updateElement(el);
    }

    public List<Element> getElementList() {
        return elementAdapter.getElementList();
    }

    private void initRecyclerView(VirtualGamepad vgp) {
        Context context = drawerView.getContext();
        drawer = (RecyclerView) drawerView.findViewById(R.id.menu_edit_dialog_drawer);
        drawerHeight = context.getResources().getDimensionPixelOffset(R.dimen.menu_edit_dialog_drawer_height);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        drawer.setLayoutManager(layoutManager);

        int elementLeftMargin = context.getResources().getDimensionPixelOffset(R.dimen.menu_edit_dialog_drawer_item_margin_left);
        drawer.addItemDecoration(new ElementItemDecoration(elementLeftMargin));
        elementAdapter = new ElementAdapter(vgp);
        drawer.setAdapter(elementAdapter);
    }

    private void initCheckBox() {
        Context context = drawerView.getContext();
        TypedValue value = new TypedValue();
        context.getResources().getValue(R.dimen.menu_edit_dialog_drawer_item_off_alpha, value, true);
        optionUncheckedAlpha = value.getFloat();
        openCheck = (CheckBox) drawerView.findViewById(R.id.menu_edit_dialog_drawer_open_check);
        openCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) drawer.getLayoutParams();
                // With a drawer height of 120px, closing sets bottomMargin to -120, which pushes
                // the drawer its full height below its normal position; opening restores 0.
                layoutParams.bottomMargin = isChecked ? 0 : -drawerHeight;
                drawer.setLayoutParams(layoutParams);
            }
        });

        // Returning true consumes every touch, so the checkbox's own click handling never runs.
        // Toggling happens only here, on UP; a cancelled touch changes nothing. The click sound is
        // played by hand because the default click path is bypassed.
        openCheck.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        openCheck.playSoundEffect(SoundEffectConstants.CLICK);
                        toggle();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    public void open() {
        openCheck.setChecked(true);
    }

    public void close() {
        openCheck.setChecked(false);
    }

    /**
     * Flips the state through setChecked, so the checked-change listener moves the drawer.
     */
    public void toggle() {
        openCheck.setChecked(!isOpened());
    }

    public boolean isOpened() {
        return openCheck.isChecked();
    }

    /**
     * Puts leftMargin before every item except adapter position 0, so the first element sits flush
     * with the edge and the gaps appear only between items.
     */
    class ElementItemDecoration extends RecyclerView.ItemDecoration  {
        private int leftMargin;

        public ElementItemDecoration(int leftMargin) {
            this.leftMargin = leftMargin;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = 0;
            } else {
                outRect.left = leftMargin;
            }
        }
    }

    /**
     * Binds the element list from the current VirtualGamepad. The adapter keeps that gamepad so it
     * can read the theme name for preview images.
     */
    class ElementAdapter extends RecyclerView.Adapter<ElementViewHolder> {

        private VirtualGamepad vgp;
        private List<Element> elementList;

        public ElementAdapter(VirtualGamepad vgp) {
            this.vgp = vgp;
            this.elementList = vgp.getControllableElementList();
        }

        public void changeVirtualGamepad(VirtualGamepad vgp) {
            // Element Type 리스트를 교체할 때는
            this.vgp = vgp;
            this.elementList = vgp.getControllableElementList();
            notifyDataSetChanged(); // 전체를 재정렬
        }

        /**
         * Matches by reference (==), not equals, and refreshes only the first hit; an element that
         * is not in the current list causes no refresh.
         */
        public void updateElement(Element el) {
            // Element 의 상태가 갱신되었음을 알리는 것이며
            // 여기서 필요한 것은 해당 Element 의 Enable 여부나 Button Option 과 같은 것들
            int elementCount = elementList.size();
            for (int i = 0; i < elementCount; i++) {
                if (el == elementList.get(i)) {
                    notifyItemChanged(i);
                    break;
                }
            }
        }

        /**
         * Returns the adapter's own list reference, the same one used for binding.
         */
        public List<Element> getElementList() {
            return elementList;
        }

        @Override
        public ElementViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated with attachToRoot false, so the view gets layout params from the parent
            // while RecyclerView keeps control of attaching it.
            View view = inflater.inflate(R.layout.view_virtual_gamepad_menu_edit_drawer_item, parent, false);
            return new ElementViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ElementViewHolder holder, int i) {
            // Holders are recycled, so init runs on every bind and replaces the listeners and
            // state left by the previously bound element.
            holder.init(vgp.themeName, elementList.get(i));
        }

        @Override
        public int getItemCount() {
            return elementList.size();
        }
    }

    class ElementViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private View itemAdderView;
        private ImageView imageView;
        private View optionChangerView;
        private CheckBox optionCheckBoxView;

        private Context context;

        public ElementViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.menu_edit_dialog_drawer_item);
            itemAdderView = itemView.findViewById(R.id.menu_edit_dialog_drawer_item_adder);
            imageView = (ImageView) itemView.findViewById(R.id.menu_edit_dialog_drawer_item_image);
            optionChangerView = itemView.findViewById(R.id.menu_edit_dialog_drawer_item_option_changer);
            optionCheckBoxView = (CheckBox) itemView.findViewById(R.id.menu_edit_dialog_drawer_item_option_check);

            context = rootView.getContext();
        }

        /**
         * updateEnable runs first, so the visibility of the adder and option views matches the
         * element before its listeners are attached.
         */
        public void init(String themeName, Element element) {
            updateEnable(element);
            initRootView(element);
            Util.loadElementPreviewImage(imageView, themeName, element.preview);
            initOptionChanger(element);
        }

        /**
         * The adder view is visible only for disabled elements (see updateEnable). After the
         * listener runs, element.enable is read again, so any change the listener made shows at
         * once.
         */
        private void initRootView(final Element element) {
            itemAdderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (elementSelectListener != null) {
                        elementSelectListener.onElementSelected(element);
                    }
                    updateEnable(element);
                }
            });
        }

        /**
         * Only an AnalogPad or a "BUTTON_TOGGLE" Button gets an option. For any other element the
         * checkbox keeps whatever a recycled holder left in it, but updateEnable hides
         * optionChangerView in that case.
         */
        private void initOptionChanger(final Element element) {
            if (element instanceof AnalogPad) {
                final String optionName = context.getString(R.string.virtual_gamepad_element_analog_stick_mode_dynamic);
                optionCheckBoxView.setText(optionName);
                optionCheckBoxView.setSelected(true);
                final AnalogPad analogPad = (AnalogPad) element;
                optionCheckBoxView.setAlpha(analogPad.isDynamic ? 1f : optionUncheckedAlpha);
                optionCheckBoxView.setChecked(analogPad.isDynamic);
                optionChangerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicks on a disabled element are ignored. Otherwise the flag is flipped
                        // and dimmed, the listener is notified, and the checkbox is synced last,
                        // so the listener sees the new flag value.
                        if (analogPad.enable) {
                            analogPad.isDynamic = !analogPad.isDynamic;
                            optionCheckBoxView.setAlpha(analogPad.isDynamic ? 1f : optionUncheckedAlpha);
                            if (elementSelectListener != null) {
                                elementSelectListener.onElementOptionChanged(analogPad);
                            }
                            optionCheckBoxView.setChecked(analogPad.isDynamic);
                        }
                    }
                });
            } else if (element instanceof Button) {
                if (((Button) element).type.equals("BUTTON_TOGGLE")) {
                    // Check option
                    final Button button = (Button) element;
                    final String optionName = context.getString(R.string.virtual_gamepad_element_button_mode_toggle);
                    optionCheckBoxView.setText(optionName);
                    optionCheckBoxView.setSelected(true);
                    optionCheckBoxView.setAlpha(button.isToggleEnabled ? 1f : optionUncheckedAlpha);
                    optionCheckBoxView.setChecked(button.isToggleEnabled);
                    optionChangerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (button.enable) {
                                button.isToggleEnabled = !button.isToggleEnabled;
                                optionCheckBoxView.setAlpha(button.isToggleEnabled ? 1f : optionUncheckedAlpha);
                                if (elementSelectListener != null) {
                                    elementSelectListener.onElementOptionChanged(button);
                                }
                                optionCheckBoxView.setChecked(button.isToggleEnabled);
                            }
                        }
                    });
                }
            }
        }

        /**
         * A disabled element shows as selected, with the adder visible and the image at full
         * alpha. An enabled element hides the adder, gets the dim image alpha, and shows the
         * option changer only under the same type rule that initOptionChanger uses.
         */
        private void updateEnable(Element element) {
            rootView.setSelected(!element.enable);
            itemAdderView.setVisibility(!element.enable ? View.VISIBLE : View.GONE);
            imageView.setAlpha(element.enable ? optionUncheckedAlpha : 1f);
            if (element.enable && (element instanceof AnalogPad || (element instanceof Button && ((Button) element).type.equals("BUTTON_TOGGLE")))) {
                optionChangerView.setVisibility(View.VISIBLE);
            } else {
                optionChangerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * onElementSelected fires from an adder click on a disabled element. onElementOptionChanged
     * fires after an enabled element's option flag has been flipped.
     */
    public interface ElementSelectListener {
        void onElementSelected(Element element);
        void onElementOptionChanged(Element element);
    }
}
