/*
 * Lets the user browse device images grouped by folder inside a full-screen dialog, select up to a
 * maximum number, and hand the chosen file paths back to a caller's Handler. A background thread
 * queries MediaStore, groups image paths by parent folder name and posts the groups to mHandler,
 * which fills the folder grid. The dialog moves through three screens kept in curUi (folder grid,
 * image grid of one folder, single enlarged image), and changeUi shows the matching views.
 * Selection lives in mHashMap, shared by both grids and the enlarged view, and checkSelected keeps
 * the send button and counter in step with its size.
 */
package com.solverex.widget;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.app.AngApplication;
import com.solverex.local.DirEntry;
import com.solverex.util.DensityUtils;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.util.ToastUtils;
import com.solverex.widget.photoview.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class PreviewImageDialog extends Dialog implements OnClickListener {
	/**
	 * Message code that mHandler reacts to; the value only needs to match the obtainMessage call
	 * at the end of the loader thread.
	 */
	private static final int IMAGE_LOADED = 1;
	/**
	 * Values of curUi; the field starts at 0, so the dialog opens on the folder grid.
	 */
	private static final int DIR_ROOT = 0;
	private static final int DIR_SEC = 1;
	private static final int IN_IMG = 2;
	private int curUi;
	private GridView mGrid1;
	private GridView mGrid2;
	private ArrayList<DirEntry> mList1 = new ArrayList<DirEntry>();
	private ArrayList<String> mList2 = new ArrayList<String>();
	private GridAdapterRt mAdapter1;
	private GridAdapterSec mAdapter2;
	/**
	 * Created on the thread that builds the dialog, so the loader thread's result is applied to
	 * mList1 and mAdapter1 there rather than on the background thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IMAGE_LOADED:
				ArrayList<DirEntry> l = (ArrayList<DirEntry>) msg.obj;
				mList1.addAll(l);
				mAdapter1.notifyDataSetChanged();
				break;
			}
		}

	};
	/**
	 * Upper bound on mHashMap.size(); each add path checks it before putting.
	 */
	private int mMaxCount;
	/**
	 * Paths of the folder opened on the folder grid; mGrid2 positions index into it, and mList2
	 * holds a copy that backs mAdapter2.
	 */
	private ArrayList<String> mSecDir;
	private Button mBtnSend;
	private Context mContext;
	private static final int RES_CHEBOX_NORMAL = R.drawable.my_coupon_delete_menu_choose_normal;
	private static final int RES_CHEBOX_SELECTED = R.drawable.comm_list_menu_choose_pressed;
	/**
	 * Caller's Handler; on send it receives what=3, arg1 and arg2 both set to the selection size,
	 * and obj set to the list of paths.
	 */
	private Handler mainHandler;
	private String curImgPath;
	/**
	 * Thumbnail edge in pixels, 60 dp converted once by DensityUtils.dip2px and used for both
	 * width and height.
	 */
	private static final int FRAME_WIDTH = DensityUtils.dip2px(AngApplication.getContext(), 60.0F);
	TextView mSelectedCount;
	PhotoView mImageView;
	View mBigImgView;
	private View mBottomView;
	/**
	 * Selected paths, each stored as both key and value; insertion order is kept, so the list sent
	 * out follows the order of selection.
	 */
	private LinkedHashMap<String, String> mHashMap = new LinkedHashMap<String, String>();
	ImageView mBigIsselected;

	public PreviewImageDialog(Context context, Handler hl, int maxCount) {
		super(context, R.style.Dialog);
		this.mContext = context;
		this.mainHandler = hl;
		mMaxCount = maxCount;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_image);
		findViewById(R.id.back_button).setOnClickListener(this);

		mBtnSend = (Button) findViewById(R.id.btnsend);
		mBtnSend.setOnClickListener(this);
		mSelectedCount = (TextView) findViewById(R.id.bcount);
		mBigImgView = findViewById(R.id.bimglayout);
		mImageView = (PhotoView) findViewById(R.id.bigimageview);
		mBigIsselected = (ImageView) findViewById(R.id.bisselected);
		mBigIsselected.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the enlarged image: removing always succeeds, adding is refused with a
				// toast when the limit is reached. With mMaxCount 9 and 9 selected, the message
				// has "XXXX" replaced by "9" and the method returns before checkSelected, so the
				// counter is unchanged.
				if (mHashMap.containsKey(curImgPath)) {
					mHashMap.remove(curImgPath);
					mBigIsselected.setBackgroundResource(R.drawable.my_coupon_delete_menu_choose_normal);
				} else {
					if (mHashMap.size() >= mMaxCount) {
						String nMax = mContext.getResources().getString(R.string.max_photo_selected_count)
								.replace("XXXX", String.valueOf(mMaxCount));
						ToastUtils.showMessage(AngApplication.getContext(), nMax);
						return;
					}
					mHashMap.put(curImgPath, curImgPath);
					mBigIsselected.setBackgroundResource(R.drawable.comm_list_menu_choose_pressed);
				}
				checkSelected();
			}
		});
		mBottomView = findViewById(R.id.bottomview);
		mGrid1 = (GridView) findViewById(R.id.gridimg1);
		mGrid2 = (GridView) findViewById(R.id.gridimg2);
		mAdapter1 = new GridAdapterRt();
		mAdapter2 = new GridAdapterSec();
		mGrid1.setAdapter(mAdapter1);
		mGrid2.setAdapter(mAdapter2);
		// Runs once before any data so the send button starts grey and not clickable with the
		// counter hidden.
		checkSelected();

		mGrid1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DirEntry dir = mList1.get(position);
				// A folder with a null file list is ignored and the screen stays on the folder
				// grid.
				mSecDir = dir.files;
				if (mSecDir != null) {
					curUi = DIR_SEC;
					mList2.clear();
					mList2.addAll(mSecDir);
					changeUi();
				}
			}

		});
		mGrid2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mSecDir != null) {
					curImgPath = mSecDir.get(position);
					if (curImgPath != null) {
						ImageLoaderUtils.displayImageCacheable("file://" + curImgPath, mImageView, true);
						// Opening an image also selects it when there is room; a path already in
						// the map is simply overwritten, so the size does not grow.
						if (mHashMap.size() < mMaxCount) {
							mHashMap.put(curImgPath, curImgPath);
						}

						curUi = IN_IMG;
						changeUi();
						checkSelected();
					}
				}
			}

		});
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// MediaStore is queried off the UI thread; only the finished list crosses back, through
		// mHandler.
		new Thread() {
			@Override
			public void run() {

				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = AngApplication.getContext().getContentResolver();

				Cursor mCursor = mContentResolver.query(mImageUri, null, null, null, null);
				HashMap<String, List<String>> mGruopMap = new HashMap<String, List<String>>();
				try {
				while (mCursor.moveToNext()) {
					// 获取图片的路径
					String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					// 获取该图片的父路径名
					File parentFile = new File(path);
					// Paths with no parent directory cannot be grouped and are skipped.
					if (parentFile.getParentFile() == null)
						continue;

					// Groups by the bare folder name, not its full path, so folders with the same
					// name in different locations end up in one entry.
					String dirPath = parentFile.getParentFile().getName();
					// 根据父路径名将图片放入到mGruopMap中
					if (!mGruopMap.containsKey(dirPath)) {
						List<String> chileList = new ArrayList<String>();
						chileList.add(path);
						mGruopMap.put(dirPath, chileList);
					} else {
						mGruopMap.get(dirPath).add(path);
					}
				}
				} finally {
					// The cursor is closed even if reading a row throws.
					mCursor.close();
				}
				ArrayList<DirEntry> data = new ArrayList<DirEntry>();
				Set<Entry<String, List<String>>> entrySet = mGruopMap.entrySet();
				for (Entry<String, List<String>> en : entrySet) {
					DirEntry entry = new DirEntry();
					String key = en.getKey();
					List<String> values = en.getValue();
					entry.dirName = key;

					// Reverses the order in which the cursor returned rows; after that the first
					// element becomes the folder's cover thumbnail. Each list was created with one
					// path, so get(0) always has an element.
					Collections.reverse(values);
					entry.files.addAll(values);

					entry.count = values.size();
					entry.path = values.get(0);
					data.add(entry);

				}
				mGruopMap.clear();
				mHandler.obtainMessage(IMAGE_LOADED, data).sendToTarget();
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the same screen logic as the toolbar back button. Returning true
		// consumes every key, not only back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onKeyBack();
		}
		return true;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Clears the image loader's memory cache each time the dialog closes, releasing the
		// thumbnails and the enlarged image.
		ImageLoaderUtils.imageLoader.clearMemoryCache();
	}

	/**
	 * Steps back one screen: from the image grid to folders, which also drops every selection;
	 * from the enlarged image to the image grid, keeping selections; from folders it closes the
	 * dialog.
	 */
	private void onKeyBack() {
		switch (curUi) {
		case DIR_ROOT:
			dismiss();
			break;
		case DIR_SEC:
			curUi = DIR_ROOT;
			mHashMap.clear();
			break;
		case IN_IMG:
			curUi = DIR_SEC;
			break;
		}
		changeUi();
	}

	private void changeUi() {
		switch (curUi) {
		case DIR_ROOT:
			mBigIsselected.setVisibility(View.GONE);
			mGrid1.setVisibility(View.VISIBLE);
			mGrid2.setVisibility(View.GONE);
			mBottomView.setVisibility(View.GONE);
			mBigImgView.setVisibility(View.GONE);

			break;
		case DIR_SEC:

			mBigIsselected.setVisibility(View.GONE);
			mGrid1.setVisibility(View.GONE);
			mGrid2.setVisibility(View.VISIBLE);
			mBottomView.setVisibility(View.VISIBLE);
			mBigImgView.setVisibility(View.GONE);
			// The image grid is redrawn on entry so its check marks reflect selections made in the
			// enlarged view.
			mAdapter2.notifyDataSetChanged();
			checkSelected();
			break;
		case IN_IMG:
			mGrid1.setVisibility(View.GONE);
			mGrid2.setVisibility(View.GONE);
			mBottomView.setVisibility(View.VISIBLE);
			mBigIsselected.setVisibility(View.VISIBLE);
			mBigImgView.setVisibility(View.VISIBLE);
			// The enlarged view's check mark is set from the map on every entry, since the path
			// may have been auto-selected on open.
			if (mHashMap.containsKey(curImgPath)) {
				mBigIsselected.setBackgroundResource(R.drawable.comm_list_menu_choose_pressed);
			} else {
				mBigIsselected.setBackgroundResource(R.drawable.my_coupon_delete_menu_choose_normal);
			}

			break;
		}
	}

	private void checkSelected() {
		int selectedcount = mHashMap.size();
		// The send button is clickable only while at least one path is selected; the counter shows
		// the count, for example "3" with three paths chosen.
		if (selectedcount > 0) {
			mBtnSend.setTextColor(mContext.getResources().getColor(R.color.white));
			mBtnSend.setClickable(true);
			mSelectedCount.setVisibility(View.VISIBLE);
			mSelectedCount.setText(selectedcount + "");
		} else {
			mBtnSend.setTextColor(mContext.getResources().getColor(R.color.gray));
			mBtnSend.setClickable(false);
			mSelectedCount.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			onKeyBack();
			break;
		case R.id.btnsend:
			int max = mHashMap.size();
			Set<String> keySet = mHashMap.keySet();
			Iterator<String> it = keySet.iterator();
			ArrayList<String> list = new ArrayList<String>();
			while (it.hasNext()) {
				String key = it.next();
				// Null keys are dropped from the list, but max counts every map entry, so arg1 and
				// arg2 are the map size, not necessarily the list length.
				if (key != null)
					list.add(key);
			}
			mainHandler.obtainMessage(3, max, max, list).sendToTarget();
			dismiss();
			break;
		}
	}

	/**
	 * Backs mGrid2 from mList2; each cell shows a thumbnail and a check mark that toggles
	 * selection in place.
	 */
	private class GridAdapterSec extends BaseAdapter {
		@Override
		public int getCount() {
			return mList2.size();
		}

		@Override
		public Object getItem(int position) {
			return mList2.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder2 holder;
			if (convertView == null) {
				holder = new ViewHolder2();
				// Inflated only when no recycled view is given; the holder travels in the view's
				// tag so reused cells skip the lookups.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.previewgriditem2, null);
				holder.img = (ImageView) convertView.findViewById(R.id.icon);
				holder.isselected = (ImageView) convertView.findViewById(R.id.isselected);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}
			final String imgPath = mList2.get(position);
			ImageLoaderUtils.displayThumbnail("file://" + imgPath, holder.img, FRAME_WIDTH, FRAME_WIDTH, true);
			if (mHashMap.containsKey(imgPath)) {
				holder.isselected.setImageResource(R.drawable.comm_list_menu_choose_pressed);
			} else {
				holder.isselected.setImageResource(R.drawable.my_coupon_delete_menu_choose_normal); 
			}

			// A new listener is set on each bind so it captures this position's path and holder,
			// and recycled cells never toggle the path they showed before.
			holder.isselected.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mHashMap.containsKey(imgPath)) {
						mHashMap.remove(imgPath);
						holder.isselected.setImageResource(R.drawable.my_coupon_delete_menu_choose_normal);
					} else {
						// Same limit rule as the enlarged view; on refusal the check mark and
						// counter are left alone.
						if (mHashMap.size() >= mMaxCount) {
							String nMax = mContext.getResources().getString(R.string.max_photo_selected_count)
									.replace("XXXX", String.valueOf(mMaxCount));
							ToastUtils.showMessage(AngApplication.getContext(), nMax);
							return;
						}
						mHashMap.put(imgPath, imgPath);
						holder.isselected.setImageResource(R.drawable.comm_list_menu_choose_pressed);
					}
					checkSelected();
				}
			});

			return convertView;
		}
	}

	private class ViewHolder2 {

		ImageView img;
		ImageView isselected;

	}

	/**
	 * Backs mGrid1 from mList1; each cell shows the folder's cover, its image count and its name.
	 */
	private class GridAdapterRt extends BaseAdapter {

		@Override
		public int getCount() {
			return mList1.size();
		}

		@Override
		public DirEntry getItem(int position) {
			return mList1.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			ImageView icon;
			TextView name;
			TextView size;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.previewgriditem1, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);

				holder.size = (TextView) convertView.findViewById(R.id.size);
				holder.name = (TextView) convertView.findViewById(R.id.name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DirEntry dir = mList1.get(position);

			ImageLoaderUtils.displayThumbnail("file://" + dir.path, holder.icon, FRAME_WIDTH, FRAME_WIDTH, true);
			holder.size.setText(String.valueOf(dir.count));
			// dirName is already a bare folder name, so getName returns it as is.
			holder.name.setText(new File(dir.dirName).getName());
			return convertView;
		}

	}

}
