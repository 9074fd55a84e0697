/*
 * Lets the user reorder home-page entries and hide some of them in a drag-sort list, and saves the
 * result on back. The saved value is a "-"-joined list of indexes into home_sort_array, giving the
 * shown entries in order. onCreate rebuilds mList from it, appends every index not listed, and
 * inserts a "-1" divider at divPos: rows above the divider are shown and rows below it are hidden.
 * The drop, remove and add handlers move items in mList and keep divPos in step with the adapter
 * and the drag controller through setDivPosition. onBack writes the indexes before the divider and
 * finishes.
 */
package com.solverex.activity.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.app.AngApplication;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.util.DensityUtils;
import com.solverex.util.SharedPrefsUtils;
import com.solverex.widget.cusimagespan.CenterImageSpan;
import com.solverex.widget.dragsort.DragSortController;
import com.solverex.widget.dragsort.DragSortListView;
import com.solverex.widget.dragsort.SwipeLayout;

import java.util.ArrayList;

public class PageSettingActivity extends BaseTaskActivity implements OnClickListener {

	private static final String TAG = PageSettingActivity.class.getName();
	
	/**
	 * This value means no order has been saved. With it, the first DEFAULT_DIV_POS entries,
	 * indexes 0 and 1, start out shown.
	 */
	public static final String DEFAULT_ORDER = "-2";

	TextView mTextNote;
	ArrayList<String> mList = new ArrayList<String>();
	SortAdapter mAdapter;
	DragSortListView mDragSortListView;
	private String[] mItems;
	private static final int DEFAULT_DIV_POS = 2;
	/**
	 * divPos is the divider's index in mList, which equals the number of shown entries. total is
	 * the number of entries in home_sort_array.
	 */
	private int divPos, total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_page_setting);
		setCommonTitleText(R.string.page_setting);
		setBackImageView(this);
		
        mTextNote = (TextView) findViewById(R.id.page_setting_note);
        
        String str = getString(R.string.page_setting_note);  
        SpannableString spannableString = new SpannableString(str);
        
        Drawable d1 = getResources().getDrawable(R.drawable.main_set_btn_deduction_little_normal);  
        Drawable d2 = getResources().getDrawable(R.drawable.main_set_btn_rank_little_normal);  
        d1.setBounds(0, 0, d1.getIntrinsicWidth(), d1.getIntrinsicHeight());  
        d2.setBounds(0, 0, d2.getIntrinsicWidth(), d2.getIntrinsicHeight());  
        
        // the "X" and "Y" placeholders in the note text are replaced by icons
        CenterImageSpan span1 = new CenterImageSpan(d1, 1);  
        CenterImageSpan span2 = new CenterImageSpan(d2, 1);  
        // Each span covers two characters starting at the first occurrence of its letter, so the
        // note string must contain both X and Y. indexOf returns -1 when a letter is missing.
        spannableString.setSpan(span1, str.indexOf("X"), str.indexOf("X") + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
        spannableString.setSpan(span2, str.indexOf("Y"), str.indexOf("Y") + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
        
        mTextNote.setText(spannableString);

		mDragSortListView = (DragSortListView) findViewById(R.id.sort);
		mDragSortListView.setDropListener(onDrop);
		mDragSortListView.setRemoveListener(onRemove);

		mItems = getResources().getStringArray(R.array.home_sort_array);
		// An empty stored string means every entry was hidden, which puts the divider at 0.
		String value = SharedPrefsUtils.getString3("key_home_sort", DEFAULT_ORDER);

		// The sentinel is tested before splitting because it contains the "-" separator itself.
		if (DEFAULT_ORDER.equals(value)) {
			divPos = DEFAULT_DIV_POS;
		} else {
			if (TextUtils.isEmpty(value)) {
				divPos = 0;
			} else {
				// Example: the stored value "3-0" with five entries gives [3,0]; the loop below
				// appends 1, 2 and 4, and the divider then goes in at 2, giving [3,0,-1,1,2,4].
				String[] values = value.split("-");
				int size = values.length;
				for (int i = 0; i < size; i++) {
					mList.add(values[i]);
				}
				divPos = size;
			}
		}

		total = mItems.length;
		for (int i = 0; i < total; i++) {
			String id = String.valueOf(i);
			// The contains check keeps saved indexes from being added twice, so every index
			// appears exactly once.
			if (!mList.contains(id)) {
				mList.add(id);
			}
		}

		// "-1" marks the divider between shown and hidden items
		mList.add(divPos, "-1");

		mAdapter = new SortAdapter(this, mList);
		mDragSortListView.setAdapter(mAdapter);
		// This must run after mAdapter is created, because setDivPosition calls
		// mAdapter.setDivPos.
		setDivPosition(divPos);
	}

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				// remove(Object) deletes the first equal string. That is the dragged item, because
				// each value in mList is unique.
				String item = mList.get(from);
				mList.remove(item);
				mList.add(to, item);
				mAdapter.notifyDataSetChanged();
				// moveCheckState keeps the list view's per-row check state aligned with the move
				// in mList.
				mDragSortListView.moveCheckState(from, to);
			}
		}
	};

	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// The removed row moves to the very end of mList, and the divider moves up one. For
			// example, [3,0,-1,1,2,4] with which=0 becomes [0,-1,1,2,4,3] with divPos 1. The
			// divider is clamped at 0.
			String item = mList.get(which);
			mList.remove(item);
			mList.add(item);

			divPos--;
			if (divPos < 0) {
				divPos = 0;
			}
			setDivPosition(divPos);
			mAdapter.notifyDataSetChanged();
			mDragSortListView.removeCheckState(which);

			// Resets the swipe layout that the show-remove button last opened and stored as the
			// list's tag. The adapter exposes that list through getConvertView.
			if (mAdapter.getConvertView() != null && mAdapter.getConvertView().getTag() != null) {
				((SwipeLayout) mAdapter.getConvertView().getTag()).smoothRightNoAnim();
			}

		}
	};

	/**
	 * Keeps the adapter's divider index and the drag controller's divider index equal to divPos.
	 * The controller may be null, in which case only the adapter is updated.
	 */
	private void setDivPosition(int position) {
		mAdapter.setDivPos(position);

		DragSortController controller = mDragSortListView.getDragSortController();
		if (controller != null) {
			controller.setDivPos(position);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_button:
			onBack();
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void onBack() {

		// Joins the entries before the divider. For example, [3,0,-1,1,2,4] is saved as "3-0", and
		// a divider at 0 saves "". Every value must parse as an integer.
		int size = mList.size();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < size; i++) {
			String value = mList.get(i);
			int id = Integer.parseInt(value);
			if (id == -1) {
				break;
			}
			if (i != 0) {
				sb.append("-");
			}
			sb.append(value);
		}

		SharedPrefsUtils.saveString("key_home_sort", sb.toString());
		finish();
	}

	private class SortItemHolder {
		TextView titleText;
		SwipeLayout swipeLayout;
		ImageView showRemoveButton;
		View contentView;
		ImageView dragHandle;
		View divView;
		View addButton;
		View addAllCard;
	}
	
	/**
	 * Renders three row types: shown entries above the divider, the divider row, and hidden
	 * entries below it.
	 */
	private class SortAdapter extends BaseAdapter {

		Context mContext;
		private ArrayList<String> mList;
		private final static int SECTION_DIV = 0;
		private final static int SECTION_ONE = 1;
		private final static int SECTION_TWO = 2;
		/**
		 * This starting value is replaced by setDivPosition right after the adapter is attached in
		 * onCreate.
		 */
		private int mDivPos = 6;
		private ViewGroup mConvertView;

		public int getViewTypeCount() {
			return 3;
		}

		public void setDivPos(int divPos) {
			mDivPos = divPos;
		}

		/**
		 * Maps a list position to an index that skips the divider. With the divider at 2, position
		 * 3 maps to 2, and positions 0 to 2 are unchanged.
		 */
		private int dataPosition(int position) {
			if (position > mDivPos) {
				position--;
			}

			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// The divider row cannot be clicked.
			return position != mDivPos;
		}

		public SortAdapter(Context context, ArrayList<String> list) {
			this.mContext = context;
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public String getItem(int position) {
			if (position == mDivPos) {
				return null;
			}
			return mList.get(position);
		}

		@Override
		public int getItemViewType(int position) {
			if (position == mDivPos) {
				return SECTION_DIV;
			} else if (position < mDivPos) {
				return SECTION_ONE;
			} else {
				return SECTION_TWO;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {

			SortItemHolder holder;

			if (convertView == null) {

				convertView = LayoutInflater.from(mContext).inflate(R.layout.drag_sort_list_item, null);

				holder = new SortItemHolder();
				holder.showRemoveButton = (ImageView) convertView.findViewById(R.id.click_showremove);
				holder.titleText = (TextView) convertView.findViewById(R.id.text1);
				holder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swip);
				holder.contentView = convertView.findViewById(R.id.content);
				holder.dragHandle = (ImageView) convertView.findViewById(R.id.drag_handle);
				holder.divView = convertView.findViewById(R.id.div_view);
				holder.addButton = convertView.findViewById(R.id.add);

				holder.addAllCard = convertView.findViewById(R.id.add_all_card);

				convertView.setTag(holder);
			} else {
				holder = (SortItemHolder) convertView.getTag();
			}

			final String value = mList.get(position);
			final SortItemHolder holderObj = holder;

			// Each view type sets the visibility of every part it uses, because recycled rows may
			// come from another type.
			switch (getItemViewType(position)) {
			case SECTION_ONE:
				holder.swipeLayout.setVisibility(View.VISIBLE);
				holder.dragHandle.setVisibility(View.VISIBLE);
				holder.divView.setVisibility(View.GONE);
				holder.addButton.setVisibility(View.GONE);
				// Entry index 0 gets an invisible show-remove button, so that entry cannot be
				// opened for removal from this row while still keeping its layout space.
				if (Integer.parseInt(value) == 0) {
					holder.showRemoveButton.setVisibility(View.INVISIBLE);
				} else {
					holder.showRemoveButton.setVisibility(View.VISIBLE);
				}

				holder.titleText.setPadding(0, 0, 0, 0);
				break;

			case SECTION_TWO:
				holder.swipeLayout.setVisibility(View.VISIBLE);
				holder.dragHandle.setVisibility(View.GONE);
				holder.showRemoveButton.setVisibility(View.GONE);
				holder.divView.setVisibility(View.GONE);
				// Hidden rows have no drag handle, so their title is indented by 17dp converted to
				// pixels.
				holder.titleText.setPadding(DensityUtils.dip2px(AngApplication.getContext(), 17f), 0, 0, 0);
				break;
			case SECTION_DIV:
				holder.swipeLayout.setVisibility(View.GONE);
				holder.divView.setVisibility(View.VISIBLE);
				holder.addButton.setVisibility(View.VISIBLE);
				// The add-all card appears only when the divider is the last row, that is, when no
				// entry is hidden.
				if (position == mList.size() - 1) {
					holder.addAllCard.setVisibility(View.VISIBLE);
				} else {
					holder.addAllCard.setVisibility(View.GONE);
				}
				break;
			}

			// This compares with the activity's divPos, which setDivPosition keeps equal to
			// mDivPos. It skips the divider's "-1" value, which is not a valid index into mItems.
			if (position != divPos) {
				try {
					holder.titleText.setText(mItems[Integer.parseInt(value)]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			holder.addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Re-inserting at the divider's index pushes the divider down one. For
					// example, adding "1" to [3,0,-1,1,2,4] gives [3,0,1,-1,2,4] with divPos 3.
					mList.remove(value);
					mList.add(divPos, value);
					divPos++;
					setDivPosition(divPos);

					notifyDataSetChanged();
				}
			});

			holder.showRemoveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// close the previously opened item before opening this one
					Object obj = parent.getTag();

					if (obj != null) {
						((SwipeLayout) obj).smoothRight();
					}

					// Opens this row and records its swipe layout as the list's tag. mConvertView
					// keeps the list so onRemove can reach that tag afterwards.
					holderObj.swipeLayout.smoothLeft();
					parent.setTag(holderObj.swipeLayout);
					mConvertView = parent;
				}
			});

			return convertView;
		}

		public ViewGroup getConvertView() {
			return mConvertView;
		}

	}
}
