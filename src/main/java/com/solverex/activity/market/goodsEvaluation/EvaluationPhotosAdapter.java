/*
 * Fills a grid of review photo thumbnails from a list of image URLs. Each cell loads the
 * "_112_112" variant, and a tap opens PhotoViewActivity with the whole list and the tapped index.
 */
package com.solverex.activity.market.goodsEvaluation;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solverex.R;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;

import java.util.ArrayList;

public class EvaluationPhotosAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<String> mPhotos = new ArrayList<String>();

	public EvaluationPhotosAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Null is ignored and the current photos stay. A non-null list is adopted by reference and the
	 * grid is notified.
	 */
	public void setData(ArrayList<String> photos){
		if(photos != null){
			mPhotos = null;
			mPhotos = photos;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mPhotos.size();
	}

	@Override
	public Object getItem(int position) {
		return mPhotos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class EvaluationPhotoViewHolder {
		public ImageView photo;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		EvaluationPhotoViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.evaluation_photos_adapter_layout, null);
			holder = new EvaluationPhotoViewHolder();
			holder.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			convertView.setTag(holder);
		} else {
			holder = (EvaluationPhotoViewHolder) convertView.getTag();
		}

		ImageLoaderUtils.displayImage(
				FileNameUtils.appendToFileName(
						mPhotos.get(position), "_112_112"), holder.photo);
		
		// The click listener is set again on every bind, so a recycled cell opens the position it
		// now shows. That is why position is final here.
		holder.photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, PhotoViewActivity.class);
				// Passes the URLs as stored, without the thumbnail suffix, along with the tapped
				// index.
				intent.putStringArrayListExtra("PHOTO_URLS", mPhotos);
				intent.putExtra("PHOTO_INDEX", position);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}
	
	

}
