/*
 * Shows a paged list of messages about the user's topics, such as likes and comments, and lets the
 * user clear them all. onCreate builds the views and then starts the first load. A refresh resets
 * the page to 1 and a load-more moves to the next page; both go through requestData as task 1123,
 * and onTaskResult then replaces or extends mList and stops the matching indicator. "Clear all"
 * asks for confirmation in a dialog, sends task 1124, and on success swaps the list for the empty
 * image. The inner adapter renders mList and uses mNewMsgCount, read once from the intent, to
 * place the new and history headers.
 */
package com.solverex.activity.healthy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.TopicMessageBean;
import com.solverex.util.EmojiManager;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.widget.dialog.CommonDialogUtils;
import com.solverex.widget.dialog.CommonTextDialog;
import com.solverex.widget.exlistview.XListView;

import java.util.ArrayList;

public class TopicMessageActivity extends BaseTaskActivity implements XListView.IXListViewListener
{
    /**
     * Pages are numbered from 1, and mPageIndex never goes below this value.
     */
    private static final int ORIGIN_PAGE_INDEX = 1;
    /**
     * A page that returns fewer items than this counts as the last page and turns off load-more.
     */
    private static final int PAGE_SIZE = 10;

    private XListView mListView;
    private ImageView mImgNothing;

    private TopicMessageAdapter mAdapter;
    /**
     * mAdapter shares this same list, so changing it and calling notifyDataSetChanged updates the
     * screen.
     */
    private ArrayList<TopicMessageBean.Item> mList = new ArrayList<TopicMessageBean.Item>();
    private CommonTextDialog mDialog;

    private int mPageIndex = ORIGIN_PAGE_INDEX;
    /**
     * The number of leading rows that count as new; it is 0 when the intent has no "newMsgCount"
     * extra.
     */
    private int mNewMsgCount;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mNewMsgCount = getIntent().getIntExtra("newMsgCount", 0);

        initView();
        
        // Runs after initView so the list and its listener are ready for the first load.
        mListView.performRefresh();
    }

    private void initView()
    {
        setContentView(R.layout.activity_topic_message);
        setCommonTitleText(R.string.message);
        setOperationTextView(getString(R.string.clear_all), 0, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is built on the first tap and reused after that; show is skipped if
                // it is already showing.
                if (mDialog == null)
                {
                    mDialog = CommonDialogUtils.showCommonDialogText(TopicMessageActivity.this, "",
                            getString(R.string.confirm_clear_topic_msg), new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // A progress dialog stays up during the clear request until
                                    // onTaskResult dismisses it.
                                    showProgressDialog();
                                    TopicMessageActivity.this.requestAsync(1124,
                                            "Topic/ClearMessage", BaseBean.class);
                                    mDialog.dismiss();
                                }
                            });
                }

                if (!mDialog.isShowing())
                {
                    mDialog.show();
                }
            }
        }, 0);

        mImgNothing = (ImageView) findViewById(R.id.nothing);

        mListView = (XListView) findViewById(R.id.list);
        // With pull-refresh off and pull-load on, the user can only page forward; the first page
        // comes from the refresh started in onCreate.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mAdapter = new TopicMessageAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The clicked position is moved down by one before mList is indexed; a position
                // outside mList after that, such as 0, is ignored.
                position = position - 1;
                if (position < 0 || position > (mList.size() - 1))
                {
                    return;
                }

                final TopicMessageBean.Item clickItem = mList.get(position);
                Intent intent = new Intent(mContext, TopicDetailActivity.class);
                intent.putExtra("TOPIC_ID", clickItem.getTopicid());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh(View view)
    {
        // A refresh always starts again at page 1, and its result replaces mList.
        mPageIndex = ORIGIN_PAGE_INDEX;
        requestData(false);
    }

    @Override
    public void onLoadMore(View view)
    {
        // The index goes up before the request; if the page fails or comes back empty,
        // onTaskResult moves it back, so the next load-more asks for the same page again. Example:
        // page 2 fails, the index returns to 1, and the next load-more requests page 2 again.
        mPageIndex++;
        requestData(true);
    }

    private void requestData(boolean loadmore)
    {
        // The loadmore flag is sent as the task param; onTaskResult casts it back to Boolean to
        // decide whether to append or replace.
        this.requestAsync(1123, "Topic/Message", loadmore,
                TopicMessageBean.class, "pagesize", String.valueOf(PAGE_SIZE),
                "pageindex", String.valueOf(mPageIndex));
    }

    @Override
    public void onTaskResult(int taskCode, Object param, BaseBean bean)
    {
        super.onTaskResult(taskCode, param, bean);
        switch (taskCode)
        {
            // Only a successful clear switches to the empty image; a failed one just closes the
            // progress dialog.
            case 1124:
                dismissProgressDialog();
                if (bean.isStatusSuccess())
                {
                    mListView.setVisibility(View.GONE);
                    mImgNothing.setVisibility(View.VISIBLE);
                }
                break;
            case 1123:
                boolean isLoadmore = ((Boolean) param).booleanValue();
                if (bean.isStatusSuccess())
                {
                    TopicMessageBean result = (TopicMessageBean) bean;
                    final ArrayList<TopicMessageBean.Item> list = result.getData().getItems();
                    if (list != null && list.size() > 0)
                    {
                        // Example: 7 items is fewer than 10, so load-more is turned off; exactly
                        // 10 items keep it on, because another page may exist.
                        if (list.size() < PAGE_SIZE)
                        {
                            mListView.setPullLoadEnable(false);
                        }
                        else
                        {
                            mListView.setPullLoadEnable(true);
                        }

                        // A load-more appends the page; a refresh clears mList first so old rows
                        // do not stay.
                        if (isLoadmore)
                        {
                            mList.addAll(list);
                        }
                        else
                        {
                            mList.clear();
                            mList.addAll(list);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        // An empty or null page ends paging and undoes the step made in
                        // onLoadMore.
                        mListView.setPullLoadEnable(false);
                        showToast(R.string.alert_no_data_more);
                        if (mPageIndex > ORIGIN_PAGE_INDEX)
                        {
                            mPageIndex--;
                        }
                    }
                }
                else
                {
                    if (mPageIndex > ORIGIN_PAGE_INDEX)
                    {
                        mPageIndex--;
                    }
                }

                // Runs after both success and failure, so the loading indicator for the finished
                // kind of request always stops.
                if (isLoadmore)
                {
                    mListView.stopLoadMore();
                }
                else
                {
                    mListView.stopRefresh();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Closes a confirmation dialog that is still open when the activity goes away; any
        // exception from dismiss is only printed.
        if (mDialog != null && mDialog.isShowing())
        {
            try
            {
                mDialog.dismiss();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renders the rows of mList and reads mNewMsgCount from the enclosing activity to place the
     * headers.
     */
    private class TopicMessageAdapter extends BaseAdapter
    {
        private Context mContext;
        private ArrayList<TopicMessageBean.Item> mList;

        public TopicMessageAdapter(Context context, ArrayList<TopicMessageBean.Item> list)
        {
            this.mContext = context;
            this.mList = list;
        }

        @Override
        public int getCount()
        {
            return mList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            TopicMessageItemViewHolder viewHolder;
            // A null convertView means a new row is inflated and its holder stored as the tag;
            // otherwise the stored holder is reused.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.topic_message_item, null);
                viewHolder = new TopicMessageItemViewHolder();
                viewHolder.photo = (ImageView) convertView.findViewById(R.id.user_iv_photo);//用户头像
                viewHolder.niuIcon = (ImageView) convertView.findViewById(R.id.user_icon_n);//牛牛
                viewHolder.nickname = (TextView) convertView.findViewById(R.id.user_tv_name);//名字
                viewHolder.content = (TextView) convertView.findViewById(R.id.user_tv_content);//评论内容
                viewHolder.likeIcon = (ImageView) convertView.findViewById(R.id.iv_like);//点赞按钮
                viewHolder.time = (TextView) convertView.findViewById(R.id.user_tv_time);//评论时间
                viewHolder.topicImage = (ImageView) convertView.findViewById(R.id.topic_img);//话题图片
                viewHolder.topicText = (TextView) convertView.findViewById(R.id.topic_text);//话题文字
                viewHolder.headerText = (TextView) convertView.findViewById(R.id.header_txt);//顶部文字 新消息/历史消息
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (TopicMessageItemViewHolder) convertView.getTag();
            }

            final TopicMessageBean.Item item = mList.get(position);
            ImageLoaderUtils.displayRoundedImageWithFallback(item.getIcon(), viewHolder.photo, R.drawable.my_data_head, 90);

            // The badge and the name color are set in both branches so a recycled row never keeps
            // the previous item's state.
            if (item.getTarget() == 1)
            {
                viewHolder.niuIcon.setVisibility(View.VISIBLE);
                viewHolder.nickname.setTextColor(mContext.getResources().getColor(R.color.text_color));
            }
            else
            {
                viewHolder.niuIcon.setVisibility(View.GONE);
                viewHolder.nickname.setTextColor(mContext.getResources().getColor(R.color.black));
            }

            viewHolder.nickname.setText(item.getNickname());

            //点赞和评论
            if (item.getType() == 0)
            {
                // Rows of type 0 show only the like icon; any other type hides the icon and shows
                // the content text.
                viewHolder.likeIcon.setVisibility(View.VISIBLE);
                viewHolder.content.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.likeIcon.setVisibility(View.GONE);
                viewHolder.content.setVisibility(View.VISIBLE);
                viewHolder.content.setText(item.getContent());
            }
            viewHolder.time.setText(item.getTime());

            //话题
            if (TextUtils.isEmpty(item.getTopicimage()))//无图片只有文字
            {
                // With no topic image, the topic's text is shown with emoji turned into spans;
                // otherwise only the image is shown.
                viewHolder.topicImage.setVisibility(View.GONE);
                viewHolder.topicText.setVisibility(View.VISIBLE);
                CharSequence spannable = EmojiManager.getInstance().toEmojiSpannable(item.getTopiccontent());
                viewHolder.topicText.setText(spannable);
            }
            else// 有图片，只显示图片
            {
                viewHolder.topicImage.setVisibility(View.VISIBLE);
                viewHolder.topicText.setVisibility(View.GONE);
                // The image is requested with the suffix added to its file name, not under the
                // name as given.
                ImageLoaderUtils.displayImageCacheable(FileNameUtils.appendToFileName(item.getTopicimage(),
                        "_202_202"), viewHolder.topicImage, true);
            }

            // The header marks where groups start. Example: with mNewMsgCount 3, row 0 gets the
            // new header and row 3 the history header. With 0, row 0 gets the history header and
            // no new header appears.
            if (position == 0 && mNewMsgCount > 0)// 最新消息
            {
                viewHolder.headerText.setVisibility(View.VISIBLE);
                viewHolder.headerText.setText(R.string.msg_new);
            }
            else if (position == mNewMsgCount) // 历史消息
            {
                viewHolder.headerText.setVisibility(View.VISIBLE);
                viewHolder.headerText.setText(R.string.msg_history);
            }
            else
            {
                // Hiding the header here matters because a recycled row would otherwise keep the
                // header of its earlier row.
                viewHolder.headerText.setVisibility(View.GONE);
            }

            return convertView;
        }

        private class TopicMessageItemViewHolder
        {
            public ImageView photo;
            public ImageView niuIcon;
            public TextView nickname;
            public ImageView likeIcon;
            public TextView content;
            public TextView time;
            public TextView topicText;
            public ImageView topicImage;
            public TextView headerText;
        }
    }
}
