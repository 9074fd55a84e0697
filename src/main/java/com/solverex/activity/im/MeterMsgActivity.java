/*
 * Lists the messages of one category, chosen by the "type" int extra (default 0), with the title
 * taken from the "title" extra. getData picks the endpoint by type and sends the type as "Type".
 * onTaskResult flattens the server's groups into one list and marks the first message of each
 * group with that group's time, so the adapter shows a time header only there. Tapping a row opens
 * order details, a web page or the coupon list depending on the type. A failed load swaps the list
 * for a reload view whose button requests again.
 */
package com.solverex.activity.im;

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
import com.solverex.activity.market.HtmlActivity;
import com.solverex.activity.my.coupon.MyCouponsActivity;
import com.solverex.activity.my.myorder.OrderDetailsActivity;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.MessageCommBean;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;

import java.util.ArrayList;

public class MeterMsgActivity extends BaseTaskActivity implements View.OnClickListener{
    /**
     * The adapter is given this same list instance, so clearing and refilling it and then calling
     * notifyDataSetChanged updates the rows.
     */
    private ArrayList<MessageCommBean.Message> mList = new ArrayList<MessageCommBean.Message>();
    private MeterListAdapter mAdapter;
    private ListView mListView;
    /**
     * mType stays fixed for the activity's life and drives the endpoint, item layout, image size
     * and click target.
     */
    private int mType;
    private View mLoadFailedView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because it reads mType from the intent; getData called earlier
        // would always request type 0.
        initView();
        getData();
    }

    private void initView() {
        setContentView(R.layout.metermsg_fragment_layout);
        mListView = (ListView) findViewById(R.id.listView);
        mAdapter = new MeterListAdapter(mList);
        mListView.setAdapter(mAdapter);
        mLoadFailedView = findViewById(R.id.load_failed);
        findViewById(R.id.click_refresh).setOnClickListener(this);

        mType = getIntent().getIntExtra("type", 0);
        setCommonTitleText(getIntent().getStringExtra("title"));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The parameter's meaning depends on the type: an order id for types 0 and 3, a
                // page URL for types 2 and 4, and unused for type 1; any other type ignores the
                // tap.
                String parameter = mList.get(position).getParameter();
                switch (mType) {
                    case 3:
                    case 0:
                        Intent intent1 = new Intent(mContext, OrderDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString(OrderDetailsActivity.tid, parameter);
                        intent1.putExtras(bundle);
                        startActivity(intent1);
                        break;
                    case 4:
                    case 2:
                        Intent intent2 = new Intent(mContext, HtmlActivity.class);
                        intent2.putExtra("WEBVIEW_URL", parameter);
                        startActivity(intent2);
                        break;
                    case 1:
                        Intent intent3 = new Intent(mContext, MyCouponsActivity.class);
                        startActivity(intent3);
                        break;
                }
            }
        });

    }

    private void getData() {
        String action;
        int taskId;
        // Types 0 and 1 use the plain endpoint (task 1085) and types 2 and 3 the image endpoint
        // (task 1086); type 4 and any unknown type fall back to the plain one.
        switch (mType){
            case 0:
            case 1:
                action = "HomePage/MessageCommon";
                taskId = 1085;
                break;
            case 2:
            case 3:
                action = "HomePage/MessageImgCommon";
                taskId = 1086;
                break;
            default:
                action = "HomePage/MessageCommon";
                taskId = 1085;
                break;
        }
        requestAsync(taskId,action,MessageCommBean.class,"Type",String.valueOf(mType));
    }

    @Override
    public void onTaskResult(int taskId, Object param, BaseBean result) {
        super.onTaskResult(taskId, param, result);
        switch (taskId){
            case 1085:
            case 1086:
                dismissProgressDialog();
                if(result.isStatusSuccess()){
                    ArrayList<MessageCommBean.Item> list = ((MessageCommBean)result).getData().getItems();
                    // An empty or missing item list leaves mList as it was, so the rows already
                    // shown stay.
                    if(list!=null&&list.size()>0){
                        mList.clear();
                        for(int i=0;i<list.size();i++){
                            MessageCommBean.Item item=list.get(i);
                            ArrayList<MessageCommBean.Message> msgList=item.getMessages();
                            // Groups without messages add nothing and get no header row.
                            if (msgList==null||msgList.size()<=0){
                                continue;
                            }
                            // Only the group's first message carries the time and the first-row
                            // flag; groups of 2 and 1 messages give three rows, with rows 0 and 2
                            // flagged.
                            msgList.get(0).setTime(item.getTime());
                            msgList.get(0).setIsFirstRow(true);
                            mList.addAll(msgList);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }else{
                    // A failed status hides the list and shows the load-failed view, which the
                    // refresh button in onClick reverses.
                    mLoadFailedView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
                break;
        }
    }

    private class MeterListAdapter extends BaseAdapter {
        private ArrayList<MessageCommBean.Message> mList;
        public MeterListAdapter(ArrayList<MessageCommBean.Message> list) {
            mList=list;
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
                holder = new ViewHolder();
                // Type 2 uses metermsg_item3, type 3 uses metermsg_item2 and the rest use
                // metermsg_item; because mType never changes, a recycled view always has the right
                // layout.
                switch (mType){
                    case 2:
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.metermsg_item3, null);
                        break;
                    case 3:
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.metermsg_item2, null);
                        break;
                    default:
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.metermsg_item, null);
                        break;
                }

                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MessageCommBean.Message item = mList.get(position);
            // The time view is hidden on non-first rows as well as shown on first rows, since a
            // recycled view may still show a header from an earlier row.
            if(item.isFirstRow()){
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(item.getTime());
            }else{
                holder.time.setVisibility(View.GONE);
            }
            holder.title.setText(item.getTitle());
            holder.content.setText(item.getContent());
            // Not every item layout has an img view, so the image is loaded only when one was
            // found; type 3 asks for the "_150_150" size and the others for "_608_314".
            if(holder.img!=null){
                ImageLoaderUtils.displayImage(FileNameUtils.appendToFileName(item.getImage(), mType == 3 ? "_150_150" : "_608_314"), holder.img);

            }
            return convertView;
        }
        public class ViewHolder {
            public TextView title, content, time;
            public ImageView img;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.click_refresh:
                mLoadFailedView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                getData();
                break;
        }
    }
}
