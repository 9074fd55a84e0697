/*
 * Lists the user's cares, with one row per care showing its nickname above a nested list of that
 * care's devices. Each row builds its own DevicesNestedListAdapter and registers this adapter as
 * that row's click listener. A device tap therefore travels from the nested row through
 * onNestedDeviceItemClick to the OnDeviceClick set by the hosting screen.
 */
package com.solverex.activity.my.devices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.task.bean.MyDevicesBean;
import com.solverex.widget.NestedListView;

import java.util.ArrayList;

public class DevicesListAdapter extends BaseAdapter implements DevicesNestedListAdapter.OnNestedDeviceClick {

    /**
     * Starts as an empty list so getCount works before setData is called. setData stores the given
     * reference, so the caller's list and this one are the same object.
     */
    private ArrayList<MyDevicesBean.Care> mCares = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;
    private OnDeviceClick mOnDeviceClickListener;

    public DevicesListAdapter(Context ctxt) {
        mContext = ctxt;
        mInflater = (LayoutInflater) ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(ArrayList<MyDevicesBean.Care> data) {
        // A null argument is ignored, and the previous rows stay on screen.
        if (data == null) {
            return;
        }

        mCares = null;
        mCares = data;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCares.size();
    }

    @Override
    public Object getItem(int position) {
        return mCares.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are only positions, so they change whenever the data is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.devices_list_adapter_layout, null);
            holder.nicknameTv = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.devicesList = (NestedListView) convertView.findViewById(R.id.nlv_devices);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MyDevicesBean.Care care = mCares.get(position);
        holder.nicknameTv.setText(care.getNickname());
        // A fresh nested adapter is made on every bind, so a recycled row never keeps the devices
        // of the care it showed before.
        DevicesNestedListAdapter adapter = new DevicesNestedListAdapter(mContext, care.getDevice());
        adapter.setOnNestedDeviceClickListener(this);
        holder.devicesList.setAdapter(adapter);

        return convertView;
    }

    public final class ViewHolder {
        public TextView nicknameTv;
        public NestedListView devicesList;
    }

    @Override
    public void onNestedDeviceItemClick(String bindDeviceId, String deviceId) {
        // Taps are dropped when no listener has been set.
        if (mOnDeviceClickListener != null) {
            mOnDeviceClickListener.onDeviceItemClick(bindDeviceId, deviceId);
        }
    }

    public void setOnDeviceClickListener(OnDeviceClick listener) {
        mOnDeviceClickListener = listener;
    }

    public interface OnDeviceClick {
        void onDeviceItemClick(String bindDeviceId, String deviceId);
    }
}
