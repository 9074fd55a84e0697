/*
 * Shows the message categories, each with a title, latest content, date, unread badge and a type
 * icon. The items come from the HomeMessageBean.Data passed under MSGBEAN, or, when that extra is
 * missing, from "HomePage/MessageV2" (task 1053). Tapping a category sends
 * "HomePage/ReadMessageV2" with its type (task 1054) and opens MeterMsgActivity for that type
 * under request 16. Any return from that screen reloads the list, so the unread counts are
 * refreshed.
 */
package com.solverex.activity.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.HomeMessageBean;

import java.util.ArrayList;

public class MsgActivity extends BaseTaskActivity implements View.OnClickListener {

    /**
     * The extras key under which a caller can pass ready HomeMessageBean.Data, which skips the
     * initial request.
     */
    public static final String MSGBEAN = "msgbean";

    private DataAdapter mAdapter;
    private ListView mListView;
    private HomeMessageBean.Data homeMessage;
    /**
     * Shared with the adapter by reference; refreshes clear and refill it and then notify the
     * adapter.
     */
    private ArrayList<HomeMessageBean.Item> mList = new ArrayList<HomeMessageBean.Item>();
    private View mLoadFailedView, mNoMsg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView has to run before the intent is read, because the branches below use mAdapter
        // and mNoMsg.
        initView();
        if (getIntent().getExtras() != null) {
            homeMessage = (HomeMessageBean.Data) getIntent().getExtras().getSerializable(MSGBEAN);
        }
        // Passed data is shown without any network request, and passed data with no items shows
        // the empty text; only a missing extra triggers getMsg.
        if (homeMessage != null) {
            ArrayList<HomeMessageBean.Item> list = homeMessage.getItems();
            if (list != null && list.size() > 0) {
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
            } else {
                mNoMsg.setVisibility(View.VISIBLE);
            }
        } else {
            getMsg();
        }
    }

    private void initView() {
        setContentView(R.layout.activity_msg);
        setCommonTitleText(R.string.message);
        setBackImageViewVisible(true);
        mLoadFailedView = findViewById(R.id.load_failed);
        mNoMsg = findViewById(R.id.tv_empty);
        findViewById(R.id.click_refresh).setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.listview);
        mAdapter = new DataAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HomeMessageBean.Item item = mList.get(position);
                // The read request and the detail screen start together; the list does not wait
                // for the read to complete.
                requestAsync(1054, "HomePage/ReadMessageV2", BaseBean.class, "Type", String.valueOf(item.getType()));
                Intent intent = new Intent(MsgActivity.this, MeterMsgActivity.class);
                intent.putExtra("type", item.getType());
                intent.putExtra("title", item.getTitle());
                startActivityForResult(intent, 16);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The list reloads on every return from request 16, whatever the result code.
            case 16:
                getMsg();
                break;
            default:
                break;
        }
    }

    private void getMsg() {
        requestAsync(1053, "HomePage/MessageV2", HomeMessageBean.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Refresh hides both the failure and the empty views before requesting again, so
            // whichever one the new response needs is shown afresh.
            case R.id.click_refresh:
                mLoadFailedView.setVisibility(View.GONE);
                mNoMsg.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                getMsg();
                break;
        }
    }

    @Override
    public void onTaskResult(int taskId, Object param, BaseBean result) {
        super.onTaskResult(taskId, param, result);
        switch (taskId) {
            case 1053:
                // On success the list contents are replaced; an empty or missing item list only
                // makes the empty text visible.
                if (result.isStatusSuccess()) {
                    homeMessage = ((HomeMessageBean) result).getData();
                    ArrayList<HomeMessageBean.Item> list = homeMessage.getItems();
                    if (list != null && list.size() > 0) {
                        mList.clear();
                        mList.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mNoMsg.setVisibility(View.VISIBLE);
                    }
                } else {
                    mLoadFailedView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }

                break;
        }
    }

    private class DataAdapter extends BaseAdapter {
        private ArrayList<HomeMessageBean.Item> mList;
        private Context mContext;

        public DataAdapter(Context context, ArrayList<HomeMessageBean.Item> list) {
            mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.msg_item, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.msgCount = (TextView) convertView.findViewById(R.id.msg_count);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HomeMessageBean.Item item = mList.get(position);
            holder.title.setText(item.getTitle());
            holder.content.setText(item.getContent());
            holder.time.setText(item.getDate());
            // The badge is hidden for zero or negative counts and otherwise shows the count; it is
            // set on every bind because views are recycled.
            if (item.getUnread() <= 0) {
                holder.msgCount.setVisibility(View.GONE);
            } else {
                holder.msgCount.setVisibility(View.VISIBLE);
                holder.msgCount.setText(String.valueOf(item.getUnread()));
            }
            // Types 0 to 4 each map to a fixed drawable; any other type sets no image on the row.
            switch (item.getType()) {
                case 0:
                    holder.img.setImageResource(R.drawable.news_refund);
                    break;
                case 1:
                    holder.img.setImageResource(R.drawable.news_system_hints);
                    break;
                case 2:
                    holder.img.setImageResource(R.drawable.news_day_act);
                    break;
                case 3:
                    holder.img.setImageResource(R.drawable.news_logistucs);
                    break;
                case 4:
                    holder.img.setImageResource(R.drawable.news_measurement);
                    break;
            }
            return convertView;
        }

        private class ViewHolder {
            TextView title, content, time, msgCount;
            ImageView img;
        }
    }
}
