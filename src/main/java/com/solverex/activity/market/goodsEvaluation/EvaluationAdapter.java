/*
 * Feeds a list of product reviews to a list view. setData adopts the caller's list, and getView
 * fills each recycled row with avatar, mobile as nickname, level, time, SKU line, text and a
 * nested photo grid. The first row also shows a header block, and the last row swaps its separator
 * line.
 */
package com.solverex.activity.market.goodsEvaluation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.task.bean.CommentBean;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.widget.NestedGridView;

import java.util.ArrayList;

public class EvaluationAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<CommentBean.Comment> mComments = new ArrayList<CommentBean.Comment>();

	public EvaluationAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Null is ignored and the current list stays. A non-null list is adopted by reference and the
	 * view is notified.
	 */
	public void setData(ArrayList<CommentBean.Comment> comments){
		if(comments != null){
			mComments = null;
			mComments = comments;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mComments.size();
	}

	@Override
	public Object getItem(int position) {
		return mComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class EvaluationViewHolder {
		public ImageView avatar;
		public TextView nickname;
		public TextView userLevel;
		public TextView time;
		public TextView content;
		public TextView commentSku;
		public NestedGridView photos;
		public LinearLayout headView;
		public View midLine;
		public View lastLine;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		EvaluationViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.evaluation_adapter_layout, null);
			holder = new EvaluationViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.userLevel = (TextView) convertView.findViewById(R.id.tv_user_level);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.photos = (NestedGridView) convertView.findViewById(R.id.ngv_evaluation_photos);
			holder.commentSku = (TextView) convertView.findViewById(R.id.tv_comment_sku);
			holder.headView = (LinearLayout) convertView.findViewById(R.id.head_view);
			holder.midLine = convertView.findViewById(R.id.mid_line);
			holder.lastLine = convertView.findViewById(R.id.last_line);
			convertView.setTag(holder);
		} else {
			holder = (EvaluationViewHolder) convertView.getTag();
		}

		// The avatar URL gets the "_40_40" suffix and is drawn rounded, with my_data_head as the
		// default image.
		ImageLoaderUtils.displayRoundedImage(
				FileNameUtils.appendToFileName(
						mComments.get(position).getIcon(), "_40_40"), 
				holder.avatar, R.drawable.my_data_head, 90);
		holder.nickname.setText(mComments.get(position).getMobile());
		holder.userLevel.setText(""+mComments.get(position).getLevel());
		holder.time.setText(mComments.get(position).getTime());
		holder.commentSku.setText(mContext.getString(R.string.comment_sku, mComments.get(position).getSku()));
		holder.content.setText(mComments.get(position).getContent());
		// The photo grid shows only when the image list is non-null and non-empty. A new
		// EvaluationPhotosAdapter is made on each bind, so a recycled row never keeps the previous
		// review's photos.
		if(mComments.get(position).getImages() != null && mComments.get(position).getImages().size() != 0){
			holder.photos.setVisibility(View.VISIBLE);
			EvaluationPhotosAdapter adapter = new EvaluationPhotosAdapter(mContext);
			holder.photos.setAdapter(adapter);
			adapter.setData(mComments.get(position).getImages());
		}else{
			holder.photos.setVisibility(View.GONE);
		}
		
		// Only the first row shows the header block.
		holder.headView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		if(mComments == null|| mComments.size() < 1){
			holder.midLine.setVisibility(View.GONE);
			holder.lastLine.setVisibility(View.GONE);
		}else {
			// The last row shows lastLine instead of midLine. For example, with 3 reviews, rows 0
			// and 1 show midLine and row 2 shows lastLine.
			if(position == mComments.size() - 1){
				holder.midLine.setVisibility(View.GONE);
				holder.lastLine.setVisibility(View.VISIBLE);
			}else {
				holder.midLine.setVisibility(View.VISIBLE);
				holder.lastLine.setVisibility(View.GONE);
			}
		}
		

		return convertView;
	}

}
