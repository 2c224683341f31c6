/*
 * Shows one row per string in the caller's list and marks rows as paired by their position. The
 * constructor takes the list's size at that moment as the count of paired entries. Rows below that
 * index show the paired label, and any entries appended to the same list later hide it. A row
 * click hands the adapter position to the caller's listener, then stores that row's string in a
 * field shared by every instance.
 */
package game.sec.com.launcher.data;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sec.game.vgamepad.common.util.SharedPreferencesUtil;

import game.sec.com.launcher.R;

import java.util.ArrayList;

public class BluetoothDeviceAdapter extends RecyclerView.Adapter<BluetoothDeviceAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<String> deviceList;
    private onClickListener listener;
    /**
     * Size of the list when the adapter was built. With 3 entries then and 2 added later, rows 0
     * to 2 show the paired label and rows 3 to 4 hide it.
     */
    private int pairedDeviceCount;
    private String lastPairedDeviceAddress;
    /**
     * Static, so the string of the last clicked row is kept across all instances of this adapter.
     */
    private static String lastConnectingDeviceAddress;

    public BluetoothDeviceAdapter(Context ctx, ArrayList<String> list, onClickListener listener) {
        mContext = ctx;
        deviceList = list;
        this.listener = listener;
        pairedDeviceCount = list.size();
        lastPairedDeviceAddress = SharedPreferencesUtil.getInstance().getLastPairedDevice();
    }

    @Override
    public BluetoothDeviceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_virtual_gamepad_bluetooth_list_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.title.setText(deviceList.get(position));
        if(position < pairedDeviceCount){
            holder.paired.setVisibility(View.VISIBLE);
        } else {
            holder.paired.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return deviceList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView paired;
        public TextView notConnected;

        public ViewHolder(View itemView) {
            super(itemView);

            // Lets the row take focus from key navigation, not only from touch.
            itemView.setFocusable(true);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before the clicked string is stored, so inside the
                    // listener the static field still holds the previous click.
                    listener.onClickListener(getAdapterPosition());
                    lastConnectingDeviceAddress = deviceList.get(getAdapterPosition());
                }
            });

            title = (TextView) itemView.findViewById(R.id.bluetooth_picker_item);
            paired = (TextView) itemView.findViewById(R.id.bluetooth_picker_item_paired);
            notConnected = (TextView) itemView.findViewById(R.id.bluetooth_picker_item_not_connected);

        }
    }

    public interface onClickListener {
        void onClickListener(int position);
    }
}
