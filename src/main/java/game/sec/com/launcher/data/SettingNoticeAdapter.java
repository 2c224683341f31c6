/*
 * Shows notices as rows of title and date. Tapping a row opens a popup with that notice's date and
 * description, with the settings dialog passed to the popup. Rows other than the last get a
 * negative bottom margin so that neighbouring rows overlap, and the last row gets none.
 */
package game.sec.com.launcher.data;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sec.game.vgamepad.common.model.NoticeData;

import game.sec.com.launcher.R;
import game.sec.com.launcher.fragment.PopupDialogFragment;
import game.sec.com.launcher.fragment.SettingDialogFragment;

import java.util.ArrayList;

public class SettingNoticeAdapter extends RecyclerView.Adapter<SettingNoticeAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView date;

        public ViewHolder(final View itemView) {
            super(itemView);
            itemView.setFocusable(true);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.requestFocusFromTouch();
                    FragmentManager fm = ((Activity)mContext).getFragmentManager();
                    PopupDialogFragment dialogFragment = new PopupDialogFragment();
                    // The settings dialog is passed into the popup together with the NOTICEDETAIL
                    // type.
                    dialogFragment.setPopupType(mContext, PopupDialogFragment.POPUPLIST.NOTICEDETAIL, settingDialogFragment);
                    dialogFragment.tvTitle.setText(R.string.setting_notices);
                    // getPosition is read when the click happens, so the popup shows the notice
                    // currently bound to this holder.
                    dialogFragment.tvDate.setText(alNoticeList.get(getPosition()).getDate());
                    dialogFragment.tvContent.setText(alNoticeList.get(getPosition()).getDescription());
                    dialogFragment.show(fm, "NoticeDialog");
                }
            });
            // Single taps are turned into performClick, so touch and key selection open the same
            // popup.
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

            title = (TextView)itemView.findViewById(R.id.setting_notice_item_title);
            date = (TextView)itemView.findViewById(R.id.setting_notice_item_date);
        }
    }

    /**
     * The constructor replaces this empty list with the caller's list object; rows read from it at
     * bind time and again at click time.
     */
    public ArrayList<NoticeData> alNoticeList = new ArrayList<>();
    private SettingDialogFragment settingDialogFragment;
    public Context mContext;

    public SettingNoticeAdapter(Context context, ArrayList<NoticeData> noticeList, SettingDialogFragment dialogFragment) {
        mContext = context;
        alNoticeList = noticeList;
        settingDialogFragment = dialogFragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.setting_notices_list_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.title.setText(alNoticeList.get(position).getTitle());
        holder.date.setText(alNoticeList.get(position).getDate());

        // 디바이더라인을 줄이기 위해 간격을 -numpx 만큼 물려줍니다.
        RecyclerView.LayoutParams layoutItemArea = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // Both branches set the margin, because holders are recycled between rows. With four
        // notices, rows 0 to 2 get the negative margin and row 3 gets 0.
        if(position == getItemCount() - 1) {
            // 마지막rowline 은 margin 을 0으로 주어서 겹치는 라인을 없앱니다.
            layoutItemArea.bottomMargin = 0;
            holder.itemView.setLayoutParams(layoutItemArea);
        } else {
            layoutItemArea.bottomMargin = -27;
            holder.itemView.setLayoutParams(layoutItemArea);
        }
    }

    @Override
    public int getItemCount() {
        return alNoticeList.size();
    }

}
