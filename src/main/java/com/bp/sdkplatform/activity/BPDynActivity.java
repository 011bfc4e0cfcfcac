/*
 * Shows a game's feed of posts and lets the user like a post or follow its author. onCreate sets
 * up the list, then asks for the newest page and for the user's follow list. Every reply comes
 * back to one main-thread handler keyed by msg.what. The handler appends posts to mDynamics, adds
 * followed uids to mAttentions or updates a like count, then refreshes DynAdapter. DynAdapter
 * builds each row from these two collections, so state changes show up by redrawing rather than by
 * editing views. The more button fetches the page before the last loaded post.
 */
package com.bp.sdkplatform.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bp.sdkplatform.dao.BPResult;
import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.MResource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * 游戏动态：列出游戏的动态（BPHttpAction.getDynamic），可点赞（praiseDyn）和关注发布者（addAttention）；
 * 已关注的发布者（getRelation）显示为已关注。type "0" 取最新一页，"1" 取 dynamicId 之前的一页。
 * 回复：动态 {"result":0,"list":[{"id","uid","username","content","time"(秒),"praise"}]}，
 * 关注列表 {"result":0,"list":[{"uid",...}]}，点赞 {"result":0,"praise"}，关注 {"result":0}。
 */
public class BPDynActivity extends Activity {

	/**
	 * Rows in load order. Each map holds id, uid, username, content, a formatted time and the like
	 * count, all as strings; pages are appended and the list is never cleared.
	 */
	private ArrayList<HashMap<String, String>> mDynamics = new ArrayList<HashMap<String, String>>();
	/**
	 * uids of authors the user follows. Being a set, repeated replies or follows add no
	 * duplicates.
	 */
	private HashSet<String> mAttentions = new HashSet<String>();
	private DynAdapter mAdapter;
	private Button mMoreBtn;
	/** 正在点赞的动态，点赞成功时换成回复中的赞数 */
	private HashMap<String, String> mPraiseDyn;
	/**
	 * Formats post times to the minute in the device's default time zone.
	 */
	private SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 34:// 动态
					JSONObject dyn = new JSONObject(String.valueOf(msg.obj));
					if (dyn.getInt("result") != 0) {
						toast("bp_dyn_load_failed");
						break;
					}
					// Each page is appended to mDynamics, so a "more" request extends the list
					// instead of replacing it.
					JSONArray list = dyn.getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject item = list.getJSONObject(i);
						HashMap<String, String> d = new HashMap<String, String>();
						// getString throws on any missing field, which drops the rest of the page
						// into the catch and its load-failed toast. Posts parsed before that point
						// stay added.
						d.put("id", item.getString("id"));
						d.put("uid", item.getString("uid"));
						d.put("username", item.getString("username"));
						d.put("content", item.getString("content"));
						// The server sends seconds while Date takes milliseconds, hence the
						// multiply by 1000. It is done on a long, so it cannot overflow an int.
						d.put("time", mTimeFormat.format(new Date(item.getLong("time") * 1000)));
						d.put("praise", item.getString("praise"));
						mDynamics.add(d);
					}
					// An empty page hides the more button, treating it as the end of the feed; any
					// nonempty page shows the button again.
					mMoreBtn.setVisibility(list.length() > 0 ? View.VISIBLE : View.GONE);
					mAdapter.notifyDataSetChanged();
					break;
				case 35:// 关注列表
					JSONObject relation = new JSONObject(String.valueOf(msg.obj));
					if (relation.getInt("result") == 0) {
						JSONArray users = relation.getJSONArray("list");
						for (int i = 0; i < users.length(); i++) {
							mAttentions.add(users.getJSONObject(i).getString("uid"));
						}
						mAdapter.notifyDataSetChanged();
					}
					break;
				case 36:// 关注
					// Unlike the other replies, this one carries a BPResult: getResult holds the
					// reply text and getRid is taken as the uid just followed.
					BPResult attention = (BPResult) msg.obj;
					if (new JSONObject(attention.getResult()).getInt("result") == 0) {
						mAttentions.add(attention.getRid());
						mAdapter.notifyDataSetChanged();
					} else {
						toast("bp_dyn_attention_failed");
					}
					break;
				case 37:// 点赞
					JSONObject praise = new JSONObject(String.valueOf(msg.obj));
					if (praise.getInt("result") == 0) {
						// Writes the returned count into the map of the post tapped last, which
						// that row reads on the redraw.
						mPraiseDyn.put("praise", praise.getString("praise"));
						mAdapter.notifyDataSetChanged();
					} else {
						toast("bp_dyn_praise_failed");
					}
					break;
				// A network error reply, whatever the request, shows the shared load-failed toast.
				case 8:// 网络异常
					toast("bp_dyn_load_failed");
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				// Malformed JSON or a missing field in any reply ends here with the same toast.
				e.printStackTrace();
				toast("bp_dyn_load_failed");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.findLayout(this, "bp_dyn_activity"));
		((TextView) findViewById(MResource.findViewId(this, "tv_title")))
				.setText(MResource.findString(this, "bp_dyn_title"));
		findViewById(MResource.findViewId(this, "iv_left_btn")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		ListView listView = (ListView) findViewById(MResource.findViewId(this, "bp_dyn_list"));
		listView.setEmptyView(findViewById(MResource.findViewId(this, "bp_dyn_empty")));
		mAdapter = new DynAdapter();
		listView.setAdapter(mAdapter);
		mMoreBtn = (Button) findViewById(MResource.findViewId(this, "bp_dyn_more"));
		mMoreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type "1" with the id of the last loaded row asks for the page of posts before
				// that one.
				BPHttpAction.getDynamic("1", mDynamics.get(mDynamics.size() - 1).get("id"), mHandler);
			}
		});

		// Type "0" with id "0" asks for the newest page. Both requests run together and either
		// reply may come first, which is why each case calls notifyDataSetChanged.
		BPHttpAction.getDynamic("0", "0", mHandler);
		BPHttpAction.getRelation(mHandler);
	}

	private void toast(String name) {
		BPToast.makeText(this, MResource.findString(this, name));
	}

	private class DynAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDynamics.size();
		}

		@Override
		public Object getItem(int position) {
			return mDynamics.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, which holds because rows are only ever appended.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final BPDynActivity ctx = BPDynActivity.this;
			// Rows are recycled, so every text and listener below is set again for each position,
			// not only when the row is inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(MResource.findLayout(ctx, "bp_dyn_item"), parent, false);
			}
			final HashMap<String, String> d = mDynamics.get(position);
			((TextView) convertView.findViewById(MResource.findViewId(ctx, "bp_dyn_item_name")))
					.setText(d.get("username") + "  " + d.get("time"));
			((TextView) convertView.findViewById(MResource.findViewId(ctx, "bp_dyn_item_content")))
					.setText(d.get("content"));
			TextView praise = (TextView) convertView.findViewById(MResource.findViewId(ctx, "bp_dyn_item_praise"));
			praise.setText(getString(MResource.findString(ctx, "bp_dyn_praise")) + " " + d.get("praise"));
			praise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Remembered so the like reply knows which row's count to update.
					mPraiseDyn = d;
					BPHttpAction.praiseDyn(d.get("id"), mHandler);
				}
			});
			TextView attention = (TextView) convertView.findViewById(MResource.findViewId(ctx, "bp_dyn_item_attention"));
			// Followed authors get a disabled "done" label so they cannot be followed again.
			// mAttentions fills from getRelation and from successful follows.
			final boolean followed = mAttentions.contains(d.get("uid"));
			attention.setText(MResource.findString(ctx, followed ? "bp_dyn_attention_done" : "bp_dyn_attention"));
			attention.setEnabled(!followed);
			attention.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BPHttpAction.addAttention(d.get("uid"), mHandler);
				}
			});
			return convertView;
		}
	}
}
