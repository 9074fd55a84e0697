/*
 * Binds comment rows for a topic: each row shows the author's avatar, a badge and highlight color
 * when target is 1, the nickname, the time, and the content as a SpannableString with clickable
 * parts that have no underline. A comment with a blank tocommunityid is shown as plain clickable
 * content. Any other comment is rendered as a reply: a prefix, the addressed nickname, a colon,
 * then the content. Clicks go to the one OnClickListener given through setOnClickListener: avatar
 * and nickname report the author's community id, the addressed nickname reports the target's id,
 * and the rest of the text reports the row position.
 */
package com.solverex.activity.healthy;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.task.bean.TopicDetailBean;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.util.StringUtils;

import java.util.ArrayList;

public class TopicCommentAdapter extends BaseAdapter
{
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The empty list is replaced by the constructor's argument, so the adapter keeps the caller's
     * list itself and shows its changes after notifyDataSetChanged.
     */
    private ArrayList<TopicDetailBean.Item> mItems = new ArrayList<TopicDetailBean.Item>();
    /**
     * May stay null; every click handler checks it first, so taps do nothing until a listener is
     * set.
     */
    private OnClickListener mOnClickListener;

    /**
     * Holds the row's child views in the row's tag so a recycled row skips findViewById.
     */
    class TopicCommentViewHolder
    {
        public ImageView avatar;
        public ImageView niuIcon;
        public TextView nickname;
        public TextView time;
        public TextView content;
    }

    public TopicCommentAdapter(Context context, ArrayList<TopicDetailBean.Item> items)
    {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mItems = items;
    }

    @Override
    public int getCount()
    {
        return mItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final TopicCommentViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // holder stored as the tag; otherwise the holder comes back from the tag.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.topic_comment_adapter_layout, null);
            viewHolder = new TopicCommentViewHolder();
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            viewHolder.niuIcon = (ImageView) convertView.findViewById(R.id.iv_niu);
            viewHolder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (TopicCommentViewHolder) convertView.getTag();
        }

        TopicDetailBean.Item item = mItems.get(position);
        ImageLoaderUtils.displayRoundedImageWithFallback(item.getIcon(), viewHolder.avatar, R.drawable.my_data_head, 90);
        // Visibility and color are set both ways on each bind because a recycled row may still
        // carry the state of its previous item.
        viewHolder.niuIcon.setVisibility((item.getTarget() == 1) ? View.VISIBLE : View.GONE);
        viewHolder.nickname
                .setTextColor((item.getTarget() == 1) ? mContext.getResources().getColor(R.color.common_ff7800) : mContext
                        .getResources().getColor(R.color.common_666666));
        viewHolder.nickname.setText(item.getFromnickname());
        viewHolder.time.setText(item.getTime());

        // A blank tocommunityid marks a top-level comment; any other value shows the row as a
        // reply to that community id.
        if (StringUtils.isBlank(item.getTocommunityid()))
        {
            // A null content sets empty text, which also clears what a recycled row showed before.
            if (item.getContent() != null)
            {
                SpannableString spannableString = new SpannableString(item.getContent());
                // One span over the whole content makes any tap on the text call onContentClick
                // with this row's position.
                spannableString.setSpan(new ClickableSpan()
                {
                    @Override
                    public void onClick(View widget)
                    {
                        if (mOnClickListener != null)
                        {
                            mOnClickListener.onContentClick(position);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds)
                    {
                        super.updateDrawState(ds);
                        // Removes the underline that ClickableSpan draws by default, so the text
                        // looks like normal text.
                        ds.setUnderlineText(false);
                    }
                }, 0, item.getContent().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannableString.setSpan(
                        new ForegroundColorSpan(mContext.getResources().getColor(R.color.common_666666)), 0,
                        item.getContent().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                viewHolder.content.setText(spannableString);
                viewHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
            }
            else
            {
                viewHolder.content.setText("");
            }
        }
        else
        {
            // Example: tonickname "Ann" and content "hi" give an 8-character string, with the
            // 2-character prefix at 0..2, "Ann" at 2..5, the colon at 5 and "hi" at 6..8; a null
            // tonickname gives an empty name and zero-width name spans at 2.
            String content = "回复" + ((item.getTonickname() == null) ? "" : item.getTonickname()) + ":"
                    + item.getContent();

            SpannableString spannableString = new SpannableString(content);
            // The nickname span (2..5 in the example) reports the addressed user's community id,
            // read from mItems when the tap happens.
            spannableString.setSpan(new ClickableSpan()
            {
                @Override
                public void onClick(View widget)
                {
                    if (mOnClickListener != null)
                    {
                        mOnClickListener.onClickTo(mItems.get(position).getTocommunityid());
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds)
                {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, 2, 2 + ((item.getTonickname() == null) ? 0 : item.getTonickname().length()),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The prefix span (0..2) acts like the plain content click.
            spannableString.setSpan(new ClickableSpan()
            {
                @Override
                public void onClick(View widget)
                {
                    if (mOnClickListener != null)
                    {
                        mOnClickListener.onContentClick(position);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds)
                {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Covers the colon and the content: it starts at 2 plus the name length and ends after
            // the content length plus 1 for the colon, so 5..8 in the example, which is the
            // string's end.
            spannableString.setSpan(new ClickableSpan()
            {
                @Override
                public void onClick(View widget)
                {
                    if (mOnClickListener != null)
                    {
                        mOnClickListener.onContentClick(position);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds)
                {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, 2 + (item.getTonickname() == null ? 0 : item.getTonickname().length()), 2
                    + (item.getTonickname() == null ? 0 : item.getTonickname().length()) + item.getContent().length()
                    + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Colors use the same three ranges: the prefix and the content get the neutral color,
            // and the addressed nickname gets its own link color.
            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.common_666666)),
                    0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.common_487cb7)),
                    2, 2 + ((item.getTonickname() == null) ? 0 : item.getTonickname().length()),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(
                    new ForegroundColorSpan(mContext.getResources().getColor(R.color.common_666666)),
                    2 + (item.getTonickname() == null ? 0 : item.getTonickname().length()), 2
                            + (item.getTonickname() == null ? 0 : item.getTonickname().length())
                            + item.getContent().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // LinkMovementMethod is what passes taps to the ClickableSpans; without it the spans
            // are drawn but never fire.
            viewHolder.content.setText(spannableString);
            viewHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Setting a movement method makes the TextView focusable; turning focus off again lets the
        // list row still get its own item clicks.
        viewHolder.content.setFocusable(false);

        // A new listener is built on each bind so it holds the current position; the setters below
        // replace a recycled row's old listener.
        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the avatar and the nickname use this listener, and both report the author's
                // fromcommunityid; any other id does nothing.
                switch (v.getId())
                {
                    case R.id.iv_avatar:
                    case R.id.tv_nickname:
                        if (mOnClickListener != null)
                        {
                            mOnClickListener.onClickFrom(mItems.get(position).getFromcommunityid());
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        viewHolder.avatar.setOnClickListener(onClickListener);
        viewHolder.nickname.setOnClickListener(onClickListener);

        return convertView;
    }

    public void setOnClickListener(OnClickListener listener)
    {
        this.mOnClickListener = listener;
    }

    /**
     * Callbacks for the three kinds of tap: onClickFrom and onClickTo get community ids, and
     * onContentClick gets the adapter position.
     */
    public interface OnClickListener
    {
        void onClickFrom(String communityId);

        void onClickTo(String communityId);

        void onContentClick(int position);
    }
}
