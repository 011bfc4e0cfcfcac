/*
 * Account dropdown held in one lazily created instance, so its item listener and list carry over
 * between showWindow calls. showWindow closes any open popup, then builds a new ListView and popup
 * the width of the anchor. Row taps and delete taps go to the stored OnListItemClickListener, and
 * closing calls the dismiss callback passed to showWindow. For a deletion, the caller changes the
 * list it passed in and calls notifyDataSetChanged, which also closes the popup once the list is
 * empty.
 */
package com.bp.sdkplatform.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sdk.account.BPAccount;
import com.sdk.util.DES;

import java.util.ArrayList;

/**
 * Shows the saved accounts as a dropdown under an anchor view, one row per account with a
 * delete button. One shared instance, like TYCountryListView.
 */
public class BPAccListView {
	/**
	 * Null until the first showWindow; it then holds the most recent popup.
	 */
	public PopupWindow mPopupWindow = null;
	/**
	 * The caller's list itself, not a copy, so the caller's changes show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<BPAccount> mList;
	private AccListAdapter mAdapter;
	private Context mContext;
	/**
	 * Kept across showWindow calls until replaced, so the latest caller's listener receives both
	 * row and delete clicks.
	 */
	private OnListItemClickListener mItemClickListener;

	private static BPAccListView mInstance = null;

	private BPAccListView() {

	}

	public static BPAccListView getInstance() {
		if (mInstance == null) {
			mInstance = new BPAccListView();
		}
		return mInstance;
	}

	/**
	 * Builds the popup for this list and shows it under view. Closing it, however it happens,
	 * calls listener.
	 */
	public void showWindow(Context context, ArrayList<BPAccount> list, View view,
			final OnPopWindowDismissClick listener) {
		mContext = context;
		mList = list;
		// Closing the open popup first runs its dismiss listener, that is, the callback passed to
		// the earlier showWindow.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}

		ListView listView = new ListView(mContext);
		listView.setBackgroundColor(Color.WHITE);
		mAdapter = new AccListAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (mItemClickListener != null) {
					mItemClickListener.itemClick(position);
				}
				// itemClick runs before dismiss, so the listener still sees the popup open, and
				// the dismiss callback fires after it.
				mPopupWindow.dismiss();
			}
		});

		// The width comes from the anchor's measured width, so the anchor must already be laid out
		// or the popup is 0 pixels wide.
		mPopupWindow = new PopupWindow(listView, view.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (listener != null) {
					listener.callback();
				}
			}
		});
		// Focusable lets the popup take the back key; outside touches are allowed to close it.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// A background lets outside touches and the back key dismiss the popup.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mPopupWindow.showAsDropDown(view, 0, 0);
	}

	/**
	 * Refreshes the rows after the caller changed the list; an emptied list closes the popup.
	 */
	public void notifyDataSetChanged() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		// Example: deleting the only account and calling this closes the popup, which also fires
		// the dismiss callback.
		if (mPopupWindow != null && mList != null && mList.isEmpty()) {
			mPopupWindow.dismiss();
		}
	}

	public void setOnListItemClickListener(OnListItemClickListener l) {
		mItemClickListener = l;
	}

	private class AccListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list gives zero rows instead of failing.
			return mList == null ? 0 : mList.size();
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
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			// 8 dp in pixels. At density 2.0 that is 16 px of padding and a 64 px delete icon,
			// four times the padding.
			int pad = (int) (8 * mContext.getResources().getDisplayMetrics().density);
			row.setPadding(pad, pad, pad, pad);

			TextView name = new TextView(mContext);
			name.setTextColor(Color.DKGRAY);
			name.setTextSize(16);
			// The names are stored DES-encrypted; an undecryptable one is shown as stored.
			String userName = mList.get(position).getUserName();
			try {
				userName = DES.decryptDES(userName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			name.setText(userName);
			row.addView(name, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));

			ImageView delete = new ImageView(mContext);
			delete.setImageResource(android.R.drawable.ic_menu_delete);
			// A focusable child in a ListView row stops the row's own item click, so the delete
			// icon must not take focus.
			delete.setFocusable(false);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mItemClickListener != null) {
						// Deleting does not close the popup or change the list; the listener must
						// do both and then call notifyDataSetChanged.
						mItemClickListener.deleteClick(position);
					}
				}
			});
			row.addView(delete, new LinearLayout.LayoutParams(4 * pad, 4 * pad));
			return row;
		}
	}

	public interface OnListItemClickListener {
		public void itemClick(int position);

		public void deleteClick(int position);
	}

	public interface OnPopWindowDismissClick {
		public void callback();
	}
}
