/*
 * Binds a list of moments to list rows, each showing emoji-rendered content, like and comment
 * counts, a hot line, up to three thumbnails and like and delete controls. getView reuses recycled
 * rows through a ViewHolder and rebinds every field each time, because a recycled row keeps
 * whatever the previous moment set. Row 0 can also carry a new-message header, driven by the
 * values set through setShowNewMsgHeader and setNewMsgCount, which take effect on the next rebind.
 * Like taps change the moment in place and redraw before informing OnLikeClickListener, while
 * delete taps are only passed on to the listener.
 */
package com.solverex.activity.healthy;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.activity.market.goodsEvaluation.PhotoViewActivity;
import com.solverex.cache.FollowCache;
import com.solverex.framework.UiLogicActivity;
import com.solverex.task.bean.SocialGroupListBean;
import com.solverex.util.DensityUtils;
import com.solverex.util.EmojiManager;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.widget.cusimagespan.CenterImageSpan;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

public class HealthyListAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so changes made by the caller or by the like handler show up
     * on the next notifyDataSetChanged.
     */
    private ArrayList<SocialGroupListBean.Moment> mList;
    /**
     * Built once in the constructor so that all rows share the same square thumbnail size.
     */
    private LinearLayout.LayoutParams mColLayoutParams;
    private LinearLayout.LayoutParams mColLayoutParamsLeft;
    private UiLogicActivity mContext;
    private OnLikeClickListener mOnLikeClickListener;
    /**
     * Affects only row 0, and the header's own click handler sets it back to false.
     */
    private boolean mShowNewMsgHeader = false;
    private int mNewMsgCount;

    public HealthyListAdapter(UiLogicActivity context, ArrayList<SocialGroupListBean.Moment> list) {
        mContext = context;
        mList = list;
        // Thumbnail width is (screen width minus 2×17dp outer and 2×5dp inner spacing) / 3. For
        // example, if dpToPx gives 10 and 34, margins are 88, and a 1080px screen gives (1080 −
        // 88) / 3 = 330px squares, with integer division dropping the remainder.
        int ro = DensityUtils.dpToPx(mContext, 5.0F);
        int lr = DensityUtils.dpToPx(mContext, 17.0F);

        int margins = lr * 2 + ro * 2;
        int w = (DensityUtils.screenWidth - margins) / 3;
        mColLayoutParams = new LinearLayout.LayoutParams(w, w);
        mColLayoutParams.setMargins(ro, 0, 0, 0);

        // The first thumbnail has no left margin, and the second and third get the 5dp left gap,
        // so three columns plus two gaps fill the width computed above.
        mColLayoutParamsLeft = new LinearLayout.LayoutParams(w, w);
        mColLayoutParamsLeft.setMargins(0, 0, 0, 0);
    }

    public void setShowNewMsgHeader(boolean show) {
        mShowNewMsgHeader = show;
    }

    public void setNewMsgCount(int newMsgCount) {
        mNewMsgCount = newMsgCount;
    }

    public void setOnLikeClickListener(OnLikeClickListener listener) {
        mOnLikeClickListener = listener;
    }

    /**
     * Caches the child lookups of one inflated row, stored as the row's tag so a recycled row
     * skips findViewById.
     */
    class ViewHolder {
        public View newMsgView;
        public TextView tvMsgCount;
        public TextView tvContent;
        public TextView tvHot;
        public TextView tvPraiseCount;
        public TextView tvCommentCount;
        public View photoGrid;
        public ImageView img1;
        public ImageView img2;
        public ImageView img3;
        public ImageView ivPraise;
        public TextView tvDel;
        public View dividerLine;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.healthy_list_adapter_layout, null);
            holder = new ViewHolder();
            holder.newMsgView = convertView.findViewById(R.id.new_msg_view);
            holder.tvMsgCount = (TextView) convertView.findViewById(R.id.tv_msg_count);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tvHot = (TextView) convertView.findViewById(R.id.tv_hot);
            holder.tvPraiseCount = (TextView) convertView.findViewById(R.id.tv_praise_count);
            holder.tvCommentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
            holder.photoGrid = convertView.findViewById(R.id.photo_grid);
            holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
            holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
            holder.img3 = (ImageView) convertView.findViewById(R.id.img3);
            holder.ivPraise = (ImageView) convertView.findViewById(R.id.iv_praise);
            holder.tvDel = (TextView) convertView.findViewById(R.id.tv_del);
            holder.dividerLine = convertView.findViewById(R.id.divider_line);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Both branches set the divider and header visibility, because a recycled view from row 0
        // could otherwise carry the header into another position.
        if (position == 0) {
            holder.dividerLine.setVisibility(View.GONE);
            if (mShowNewMsgHeader) {
                holder.newMsgView.setVisibility(View.VISIBLE);
                String msg = mContext.getString(R.string.new_msg_count);
                // The string resource contains the literal "XXXX", which is replaced with the
                // count, so a count of 3 produces the resource text with "3" in that spot.
                msg = msg.replace("XXXX", String.valueOf(mNewMsgCount));
                holder.tvMsgCount.setText(msg);
            } else {
                holder.newMsgView.setVisibility(View.GONE);
            }
            holder.newMsgView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, TopicMessageActivity.class);
                    intent.putExtra("newMsgCount", mNewMsgCount);
                    mContext.startActivity(intent);
                    // Clears the stored new-comment count and posts "TOPIC_NEW_MSG" so other
                    // EventBus subscribers can react, then hides the header locally and rebinds.
                    FollowCache.getInstance().setNewCommentCount(0);
                    EventBus.getDefault().post("TOPIC_NEW_MSG");
                    mShowNewMsgHeader = false;
                    notifyDataSetChanged();
                }
            });
        } else {
            holder.dividerLine.setVisibility(View.VISIBLE);
            holder.newMsgView.setVisibility(View.GONE);
        }

        // Reapplied on every bind so recycled rows always get the left and other column sizes from
        // the constructor.
        holder.img1.setLayoutParams(mColLayoutParamsLeft);
        holder.img2.setLayoutParams(mColLayoutParams);
        holder.img3.setLayoutParams(mColLayoutParams);

        final SocialGroupListBean.Moment moment = mList.get(position);
        CharSequence content = EmojiManager.getInstance().toEmojiSpannable(moment.getContent());
        holder.tvContent.setText(content);
        // Shows the number only when it is positive, so a count of 0 shows the like label instead.
        holder.tvPraiseCount.setText(moment.getLikecount() > 0 ? String.valueOf(moment.getLikecount()) : mContext
                .getString(R.string.like));
        holder.tvCommentCount.setText(moment.getCommentcount() > 0 ? String.valueOf(moment.getCommentcount()) : mContext
                .getString(R.string.comment));
        holder.tvDel.setVisibility(moment.isCandel() ? View.VISIBLE : View.GONE);
        holder.tvDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time, and the adapter does not remove the
                // item itself, so the listener is expected to update mList and refresh.
                if (mOnLikeClickListener != null)
                    mOnLikeClickListener.onDelClick(moment.getId(), position);
            }
        });

        SpannableStringBuilder stringBuider = new SpannableStringBuilder();

        // The hot line is built as "<hot> " and, for hot moments, "XXXX" is appended as a
        // placeholder that the span below draws over.
        stringBuider.append(moment.getHot()).append(" ");

        if (moment.ishot()) {
            stringBuider.append("XXXX");
        }

        Drawable drawable = mContext.getResources().getDrawable(R.drawable.dot);
        // ImageSpan draws the drawable within its bounds, so without setBounds the dot would have
        // zero size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        if (moment.ishot()) {
            // The span covers the last four characters, which are the placeholder. For hot "12"
            // the text is "12 XXXX" (length 7), so the span runs from 3 to 7, and the
            // allow-comment label is appended after it.
            stringBuider.setSpan(new CenterImageSpan(drawable, ImageSpan.ALIGN_BASELINE), stringBuider.length()
                    - "XXXX".length(), stringBuider.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuider
                    .append(" ")
                    .append(moment.isAllowcomment() ? mContext.getString(R.string.allow_comment) : mContext
                            .getString(R.string.not_allow_comment));
        }
        holder.tvHot.setText(stringBuider);

        final ArrayList<String> images = moment.getImages();
        if (images != null && images.size() > 0) {
            int len = images.size();
            holder.photoGrid.setVisibility(View.VISIBLE);
            // Unused slots are made INVISIBLE rather than GONE so the filled thumbnails keep their
            // column positions, and their drawables are cleared so recycled rows do not show stale
            // photos.
            if (len == 1) {
                holder.img1.setVisibility(View.VISIBLE);
                holder.img2.setVisibility(View.INVISIBLE);
                holder.img3.setVisibility(View.INVISIBLE);
                ImageLoaderUtils.displayImageCacheable(FileNameUtils.appendToFileName(images.get(0), "_202_202"),
                        holder.img1, true);
                holder.img2.setImageDrawable(null);
                holder.img3.setImageDrawable(null);
                holder.img1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PhotoViewActivity.class);
                        // The whole image list is passed, and PHOTO_INDEX selects the photo the
                        // viewer opens on.
                        intent.putStringArrayListExtra("PHOTO_URLS", images);
                        intent.putExtra("PHOTO_INDEX", 0);
                        mContext.startActivity(intent);
                    }
                });
            } else if (len == 2) {
                holder.img1.setVisibility(View.VISIBLE);
                holder.img2.setVisibility(View.VISIBLE);
                holder.img3.setVisibility(View.INVISIBLE);
                ImageLoaderUtils.displayImageCacheable(FileNameUtils.appendToFileName(images.get(0), "_202_202"),
                        holder.img1, true);
                ImageLoaderUtils.displayImageCacheable(FileNameUtils.appendToFileName(images.get(1), "_202_202"),
                        holder.img2, true);
                holder.img3.setImageDrawable(null);
                holder.img1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PhotoViewActivity.class);
                        intent.putStringArrayListExtra("PHOTO_URLS", images);
                        intent.putExtra("PHOTO_INDEX", 0);
                        mContext.startActivity(intent);
                    }
                });

                holder.img2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PhotoViewActivity.class);
                        intent.putStringArrayListExtra("PHOTO_URLS", images);
                        intent.putExtra("PHOTO_INDEX", 1);
                        mContext.startActivity(intent);
                    }
                });
            } else {
                // Three or more images fill all three slots with the first three, and the full
                // list still goes to the viewer, so extra photos can be reached there.
                holder.img1.setVisibility(View.VISIBLE);
                holder.img2.setVisibility(View.VISIBLE);
                holder.img3.setVisibility(View.VISIBLE);

                ImageLoaderUtils.displayImageCacheable(FileNameUtils.appendToFileName(images.get(0), "_202_202"),
                        holder.img1, true);
                ImageLoaderUtils.displayImageCacheable(FileNameUtils.appendToFileName(images.get(1), "_202_202"),
                        holder.img2, true);
                ImageLoaderUtils.displayImageCacheable(FileNameUtils.appendToFileName(images.get(2), "_202_202"),
                        holder.img3, true);
                holder.img1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PhotoViewActivity.class);
                        intent.putStringArrayListExtra("PHOTO_URLS", images);
                        intent.putExtra("PHOTO_INDEX", 0);
                        mContext.startActivity(intent);
                    }
                });

                holder.img2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PhotoViewActivity.class);
                        intent.putStringArrayListExtra("PHOTO_URLS", images);
                        intent.putExtra("PHOTO_INDEX", 1);
                        mContext.startActivity(intent);
                    }
                });

                holder.img3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PhotoViewActivity.class);
                        intent.putStringArrayListExtra("PHOTO_URLS", images);
                        intent.putExtra("PHOTO_INDEX", 2);
                        mContext.startActivity(intent);
                    }
                });
            }
        } else {
            holder.photoGrid.setVisibility(View.GONE);
        }

        // Icon and count color both follow isMylike, so the row shows the toggled state after the
        // click handler's notifyDataSetChanged.
        holder.ivPraise.setImageResource(moment.isMylike() ? R.drawable.healthy_icon_praise_pressed
                : R.drawable.healthy_icon_praise_normal);
        holder.tvPraiseCount
                .setTextColor(moment.isMylike() ? mContext.getResources().getColor(R.color.healthy_text_orange)
                        : mContext.getResources().getColor(R.color.black_3));
        holder.ivPraise.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moment.setMylike(!moment.isMylike());
                // 保证点赞数最小为0
                {
                    int likeCount = moment.getLikecount();
                    // Adds one when liking and subtracts one when unliking, and the clamp keeps a
                    // stale count of 0 at 0 on unlike instead of −1.
                    likeCount = moment.isMylike() ? ++likeCount : --likeCount;

                    likeCount = (likeCount >= 0) ? likeCount : 0;

                    moment.setLikecount(likeCount);
                }

                // The redraw happens before the listener call, so the UI updates even if the
                // listener's request fails, and the listener receives the new liked state.
                notifyDataSetChanged();
                if (mOnLikeClickListener != null) {
                    mOnLikeClickListener.onLikeClick(moment.getId(), moment.isMylike());
                }
            }
        });

        return convertView;
    }

    /**
     * Implemented by the hosting screen, which is expected to carry out like changes and
     * deletions, since the adapter only changes the local like state.
     */
    public static interface OnLikeClickListener {
        public void onLikeClick(int momentId, boolean liked);

        public void onDelClick(int momentId, int posiotion);
    }
}
