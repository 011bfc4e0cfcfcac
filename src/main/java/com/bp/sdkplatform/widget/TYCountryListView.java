/*
 * Shows countries (name and "+code") in a dropdown popup below an anchor view, through one lazily
 * created shared instance. showWindow stores the context and list, builds a new popup only when
 * the list size differs from the last build, and otherwise reshows the cached one. A row click
 * passes its position to the registered item listener and then dismisses the popup, which fires
 * the dismiss callback. The adapter reads mList live, so the shown rows follow whatever list the
 * latest showWindow call passed.
 */
package com.bp.sdkplatform.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bp.sdkplatform.dao.Country;
import com.bp.sdkplatform.util.MResource;

import java.util.ArrayList;

public class TYCountryListView {
	private ArrayList<Country> mList;
	public PopupWindow mPopupWindow = null;
	private ListView mListView;
	private CountryListAdapter mAdapter;
	private Context mContext;

	/**
	 * List size the cached popup was built for; starting at 0 makes the first nonempty call build
	 * one.
	 */
	private int mSize = 0;
	/**
	 * Created on the first getInstance call and shared by every caller afterwards.
	 */
	private static TYCountryListView mInstance = null;
	private onItemClickListener mItemClickListener;

	private TYCountryListView() {

	}

	public static TYCountryListView getInstance() {
		if (mInstance == null) {
			mInstance = new TYCountryListView();
		}

		return mInstance;
	}

	/**
	 * The list must be non-null, since its size is read before any check.
	 */
	public void showWindow(Context context, ArrayList<Country> list, View view,
			final OnPopWindowDismissClick listener) {

		mContext = context;
		mList = list;
		final int size = mList.size();
		System.out.println("list size: " + size);
		// An empty list returns before anything is shown, but mContext and mList have already been
		// replaced.
		if (size < 1) {
			return;
		}
		System.out.println("mSize: " + mSize);
		// A new size drops the cached popup so the height below is recomputed, e.g. going from 2
		// to 5 items.
		if (mSize != size) {
			mSize = size;
			System.out.println("33333333");
			mPopupWindow = null;
		}

		System.out.println("mPOPupWindow : " + (mPopupWindow == null));
		if (mPopupWindow == null) {
			System.out.println("44444444444");
			View layout = LayoutInflater.from(mContext).inflate(
					MResource.findLayout(mContext, "ty_country_list"), null);
			mListView = (ListView) layout.findViewById(MResource.findViewId(
					mContext, "ty_country_list"));

			mAdapter = new CountryListAdapter();
			mListView.setAdapter(mAdapter);

			View footerView = LayoutInflater.from(mContext).inflate(
					MResource.findLayout(mContext, "ty_listview_footer"), null);
			// The footer is added as not selectable and sits after the items, so its position
			// equals mList.size().
			mListView.addFooterView(footerView, null, false);

			// More than 3 items give 4.3 anchor heights, otherwise one more than the item count.
			// With a 40px anchor, 5 items give 172px and 2 items give 120px.
			float height = view.getHeight();
			height = (float) (size > 3 ? 4.3 * height : height * (size + 1));

			int width = view.getWidth();
			mPopupWindow = new PopupWindow(layout, width, (int) height);
			// The dismiss callback stays bound to the listener of the call that built the popup,
			// and reusing the popup keeps that one.
			mPopupWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							if (listener != null) {
								listener.callback();
							}
						}
					});
			// Focusable and outside-touchable with a background drawable, so taps outside the
			// popup dismiss it.
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

			// The popup opens 5px below the anchor's bottom-left corner.
			mPopupWindow.showAsDropDown(view, 0, 5);

			mListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The listener is read at click time, so it can be set after
							// showWindow; the size check skips the footer row.
							if (mItemClickListener != null
									&& mList.size() > position) {
								mItemClickListener.itemClick(position);
							}

							if (mPopupWindow != null) {
								mPopupWindow.dismiss();
							}
						}
					});
		} else {
			mPopupWindow.showAsDropDown(view, 0, 5);
		}
	}

	private class CountryListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions past the end give null instead of throwing.
			return (mList != null && mList.size() > position) ? mList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows inflate the item layout once and cache their two TextViews in a ViewHolder
			// tag, while recycled rows reuse it.
			if (convertView == null) {
				convertView = LayoutInflater
						.from(mContext)
						.inflate(
								MResource.findLayout(mContext, "ty_country_item"),
								null);
				viewHolder = new ViewHolder();
				viewHolder.mCountryName = (TextView) convertView
						.findViewById(MResource.findViewId(mContext,
								"ty_country_name"));

				viewHolder.mCountryCode = (TextView) convertView
						.findViewById(MResource.findViewId(mContext,
								"ty_country_code"));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.mCountryName.setText(mList.get(position).name);
			// The code gets a plus sign, so code 1 shows as "+1".
			viewHolder.mCountryCode.setText("+" + mList.get(position).code);

			return convertView;
		}

	}

	private class ViewHolder {
		TextView mCountryName;
		TextView mCountryCode;
	}

	/**
	 * mAdapter exists only after a showWindow call with a nonempty list has built the popup.
	 */
	public void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}

	public interface onItemClickListener {
		public void itemClick(int position);
	}
	
	/**
	 * Replaces any earlier listener, and null turns click forwarding off.
	 */
	public void setItemClickListener(onItemClickListener lis) {
		mItemClickListener = lis;
	}

	public interface OnPopWindowDismissClick {
		public void callback();
	}
}
