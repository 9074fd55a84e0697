/*
 * Shows the devices of one care inside a row of DevicesListAdapter, each with its name and a
 * thumbnail, and reports taps through OnNestedDeviceClick. The list is given once in the
 * constructor and never replaced, so new data needs a new adapter. Each bound row gets a click
 * listener that captures its own device. On a tap, that listener passes the device's bind id and
 * device id to whatever listener is set at that moment.
 */
package com.solverex.activity.my.devices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.task.bean.MyDevicesBean;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;

import java.util.ArrayList;

public class DevicesNestedListAdapter extends BaseAdapter {

    private ArrayList<MyDevicesBean.Device> mDevices = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;
    private OnNestedDeviceClick mOnDeviceClickListener;

    public DevicesNestedListAdapter(Context ctxt, ArrayList<MyDevicesBean.Device> datas) {
        mContext = ctxt;
        mInflater = (LayoutInflater) ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Precondition: datas must be non-null, since getCount calls size() on it. The reference
        // is stored as given.
        mDevices = datas;
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.devices_nested_list_adapter_layout, null);
            holder.containerLay = (LinearLayout) convertView.findViewById(R.id.ll_device);
            holder.nameTv = (TextView) convertView.findViewById(R.id.tv_device_name);
            holder.photoIv = (ImageView) convertView.findViewById(R.id.iv_device_photo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MyDevicesBean.Device device = mDevices.get(position);
        holder.nameTv.setText(device.getName());
        // The loader is given the image path with "_200_200" added through FileNameUtils, not the
        // stored path itself.
        ImageLoaderUtils.displayImage(FileNameUtils.appendToFileName(device.getImage(), "_200_200"),
                holder.photoIv);
        // The device is final so the listener captures the one bound here. Rebinding a recycled
        // row replaces its listener, so a tap reports the device now shown.
        holder.containerLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The listener field is read at tap time, so a listener set after binding still
                // gets taps. With none set, the tap is ignored.
                if (mOnDeviceClickListener != null) {
                    mOnDeviceClickListener.onNestedDeviceItemClick(device.getBinddeviceid(), device.getDeviceid());
                }
            }
        });

        return convertView;
    }

    public final class ViewHolder {
        public LinearLayout containerLay;
        public TextView nameTv;
        public ImageView photoIv;
    }

    public interface OnNestedDeviceClick {
        void onNestedDeviceItemClick(String bindDeviceId, String deviceId);
    }

    public void setOnNestedDeviceClickListener(OnNestedDeviceClick listener) {
        mOnDeviceClickListener = listener;
    }
}
