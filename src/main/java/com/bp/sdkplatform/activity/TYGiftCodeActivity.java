/*
 * Shows the user's gift codes and lets them claim one. On create it wires the title bar and empty
 * view, checks the network, shows a loading dialog and requests the list. All replies return
 * through mHandler on the main thread: 44 parses the list into mData and builds GiftCodeAdapter,
 * 45 handles a claim reply, 46 shows a list-failure toast and 47 only closes the dialog. Tapping a
 * row's button stores that row in mSelectNum and sends its id. A successful claim marks the row
 * received, copies its code to the clipboard and resets mSelectNum. The loading dialog is one
 * static instance shared by every caller of showLoginLoading and hideLoginLoading.
 */
package com.bp.sdkplatform.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bp.sdkplatform.R;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.RoundTransformation;
import com.bp.sdkplatform.widget.BPProgressDialog;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼包码
 */
public class TYGiftCodeActivity extends Activity{

    private ListView mListView;
    private GiftCodeAdapter mAdapter;
    private TextView mTitleText;
    private ImageView mTitleLeftBtn;
    /**
     * Position of the row whose claim is in flight, or -1 when none; set by MyListener and read
     * then reset by pareseUseCodeResult.
     */
    private int mSelectNum=-1;
    /**
     * One icon URL taken from the list reply and drawn on every row.
     */
    private String mIconUrl;
    private ImageView mEmptyView;
    /**
     * Rows from the list reply, each a map with id, title, content, expired_at and status. The
     * adapter holds this same list object, so status edits made here show on the next redraw.
     */
    private List<Map<String, String>> mData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BPPlatformEntry.getInstance().initScreenOrientation(this);
        overridePendingTransition(MResource.findAnim(this, "bp_slide_in_from_bottom"), MResource.findAnim(this, "bp_no_change_animation"));
        setContentView(R.layout.ty_activity_giftcode);
        // Must be assigned before initView, which attaches the empty view to it.
        mListView = (ListView)findViewById(R.id.ty_giftcode_list);
        initView();
        initData();
    }
    /**
     * 控件初始化
     */
    private void initView() {
        mTitleLeftBtn =(ImageView) findViewById(MResource.findViewId(this, "iv_left_btn"));
        mTitleText = (TextView) findViewById(MResource.findViewId(this,"tv_title"));
        mEmptyView =(ImageView) findViewById(MResource.findViewId(this, "ty_giftcode_emptyview"));
        mTitleText.setText("我的礼包");
        // The ListView shows this image while it has no adapter or the adapter is empty, so it
        // also appears before the list reply arrives.
        mListView.setEmptyView(mEmptyView);
        mTitleLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, MResource.findAnim(TYGiftCodeActivity.this, "bp_slide_out_to_bottom"));
            }
        });
    }
    private void initData(){
        // Without a network only a toast is shown; no dialog opens and no request is sent, so the
        // empty view stays.
        if (!HttpUtil.checkNetWorkStatus(this)) {
            BPToast.makeText(this, MResource.findString(this, "bp_public_net_unuse"));
        } else {
            // The dialog is opened before the request; each handler branch closes it.
            showLoginLoading(this, "");
            BPHttpAction.getGiftCodeInfo(mHandler);
        }
    }
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                // Each case closes the dialog first, so a reply of any of these kinds clears the
                // loading state.
                case 47:
                    hideLoginLoading();
                    break;
                case 44:
                    hideLoginLoading();
                    parseResult(msg.obj.toString());
                    break;
                case 46:
                    hideLoginLoading();
                    BPToast.makeText(TYGiftCodeActivity.this, (MResource.findString(TYGiftCodeActivity.this, "gift_code_msg_list_failed")));
                    break;
                case 45:
                    hideLoginLoading();
                    // 领取礼包码
                    pareseUseCodeResult(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * 解析服务器返回的礼包码列表
     * @param info
     */
    private void parseResult(String info) {
        Log.d("ty_dev", "giftcode: " + info);
        try {
            JSONObject jsonInfo = new JSONObject(info);
            // getInt throws if "result" is missing, which leads to the list-failure toast.
            // Non-zero codes other than 20003 show nothing.
            int ret = jsonInfo.getInt("result");
            if(ret == 0){
                // Every row field is read with getString, so one missing key throws and discards
                // the whole list with the failure toast.
                mIconUrl = jsonInfo.getString("icon");
                JSONArray jsonArray = jsonInfo.getJSONArray("list");
                mData = new ArrayList<Map<String, String>>();
                for(int i = 0; i < jsonArray.length(); i ++){
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("id", jsonArray.getJSONObject(i).getString("id"));
                    map.put("title", jsonArray.getJSONObject(i).getString("title"));
                    map.put("content", jsonArray.getJSONObject(i).getString("content"));
                    map.put("expired_at", jsonArray.getJSONObject(i).getString("expired_at"));
                    map.put("status", jsonArray.getJSONObject(i).getString("status"));
                    mData.add(map);
                }
                // A footer is added only when at least one row exists, and it is added before
                // setAdapter.
                if (mData.size() >0) {
                    View footView = LayoutInflater.from(this).inflate(
                            R.layout.ty_list_footview, null);
                    mListView.addFooterView(footView);
                }
                // The adapter wraps mData itself rather than a copy of it.
                mAdapter = new GiftCodeAdapter(this, mData);
                mListView.setAdapter(mAdapter);
            }else if(20003 == ret){
                // 用户尚未登陆
                BPToast.makeText(this, (MResource.findString(this, "bp_err_user_not_login")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            BPToast.makeText(this, (MResource.findString(this, "gift_code_msg_list_failed")));
        }
    }
    @SuppressLint("NewApi")
    private void pareseUseCodeResult(String result){
        Log.d("ty_dev", "usecode: " + result);
        try {
            JSONObject jsonInfo = new JSONObject(result);
            // A non-zero result shows nothing and leaves mSelectNum set.
            int ret = jsonInfo.getInt("result");
            if(ret == 0){
                // Marks the row received on screen and in mData before copying its code.
                mAdapter.updateView(mSelectNum,mListView);
                ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                // ClipData exists from API 11, so newer systems set a ClipData and older ones use
                // the plain-text setText call.
                if (android.os.Build.VERSION.SDK_INT>10){
                    ClipData clipData=ClipData.newPlainText("Label", mData.get(mSelectNum).get("content"));
                    cm.setPrimaryClip(clipData);
                }else {
                    cm.setText(mData.get(mSelectNum).get("content"));
                }
                // Toast text is the gift_code_content label, then the code, then the
                // copied_to_clipboard text.
                BPToast.makeText(this,getResources().getString(MResource.findString(this, "gift_code_content"))
                        + mData.get(mSelectNum).get("content") +  getResources().getString(MResource.findString(TYGiftCodeActivity.this,"copied_to_clipboard")));
                mSelectNum = -1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Static, so a single dialog is shared across instances; it is built with the context of the
     * first show after a hide.
     */
    private static BPProgressDialog mDiag = null;

    /**
     * Only the first call after a hide applies ctx and content; later calls just show the existing
     * dialog again.
     */
    public static void showLoginLoading(Context ctx, String content) {
        if (mDiag == null) {
            mDiag = new BPProgressDialog(ctx);
            mDiag.setMessage(content);
            mDiag.setCancelable(false);
        }
        mDiag.show();
    }

    /**
     * Nulling after dismiss makes the next show build a new dialog with the caller's current
     * context.
     */
    private static void hideLoginLoading() {
        if (mDiag != null) {
            mDiag.dismiss();
            mDiag = null;
        }
    }
    private class GiftCodeAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * The empty list is replaced by the constructor argument.
         */
        private List<Map<String, String>> data = new ArrayList<Map<String,String>>();
        public GiftCodeAdapter(Context context, List<Map<String, String>> data) {
            this.inflater = LayoutInflater.from(context);
            this.data = data;
        }
        public int getCount() {

            return data.size();
        }
        public Object getItem(int position) {
            return data.get(position);// 这里返回需要的数据
        }
        public long getItemId(int position) {

            // Row ids are the positions themselves.
            return position;// 这里返回需要的数据
        }
        /**
         * Reuses recycled row views through the ViewHolder stored in the view's tag. Every field,
         * including the button's enabled state, text and color, is set again on each bind, so a
         * recycled row never keeps another row's state.
         */
        @SuppressLint("InflateParams") public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                Log.d("ty_dev", "111111111111");
                holder = new ViewHolder();
                // 获得ViewHolder对象
                convertView = inflater.inflate(R.layout.ty_giftcode__item, null);
                // 导入布局并赋值给convertview
                holder.numberTv = (TextView) convertView.findViewById(R.id.ty_giftcode_number);
                holder.iconIv = (ImageView) convertView.findViewById(R.id.ty_giftcode_icon);
                holder.titleTv = (TextView) convertView.findViewById(R.id.ty_giftcode_desc);
                holder.contentTv = (TextView) convertView.findViewById(R.id.ty_giftcode_content);
                holder.validityTv = (TextView) convertView.findViewById(R.id.ty_giftcode_validity);
                holder.receiveBtn = (Button) convertView.findViewById(R.id.ty_giftcode_getBtn);
                convertView.setTag(holder);// 为view设置标签	 
            } else {
                // 取出holder
                Log.d("ty_dev", "2222222222222");
                holder = (ViewHolder) convertView.getTag();
            }

            // 设置list中TextView的显示
            Glide.with(TYGiftCodeActivity.this)
                    .load(mIconUrl)
                    .placeholder(R.drawable.bp_default_chat_pic)
                    .error(R.drawable.bp_default_chat_pic)
                    .transform(new RoundTransformation(TYGiftCodeActivity.this, 30))
                    .into(holder.iconIv);
            // Numbering is 1-based: position 0 shows "1".
            holder.numberTv.setText((position + 1)+"");
            holder.titleTv.setText(data.get(position).get("title"));
            holder.contentTv.setText( getResources().getString(MResource.findString(TYGiftCodeActivity.this, "gift_code_content"))
                    + data.get(position).get("content"));
            holder.validityTv.setText( getResources().getString(MResource.findString(TYGiftCodeActivity.this, "gift_code_validity"))
                    + data.get(position).get("expired_at"));

            // A fresh listener on each bind makes a recycled button claim the row it currently
            // shows, not the row it was first inflated for.
            holder.receiveBtn.setOnClickListener(new MyListener(position));//为button增加监听事件
            holder.receiveBtn.setTag(position);
            // Status "1" gives a disabled grey "received" button; any other value gives an enabled
            // white "get" button.
            if(data.get(position).get("status").equals("1")){
                holder.receiveBtn.setEnabled(false);
                holder.receiveBtn.setText(getString(MResource.findString(TYGiftCodeActivity.this, "gift_code_received")));
                holder.receiveBtn.setTextColor(Color.rgb(210, 210, 210));
            }else {
                holder.receiveBtn.setEnabled(true);
                holder.receiveBtn.setText(getString(MResource.findString(TYGiftCodeActivity.this, "gift_code_get_btn")));
                holder.receiveBtn.setTextColor(Color.rgb(255, 255, 255));
            }

            return convertView;
        }
        public final class ViewHolder {
            public TextView numberTv;
            public ImageView iconIv;
            public TextView titleTv;
            public TextView contentTv;
            public TextView validityTv;
            public Button receiveBtn;
        }
        /**
         * Visible rows are updated directly through their holder. The child index is the position
         * minus the first visible position, so with rows 3 to 7 on screen, position 5 is child 2.
         * In both branches the row's status becomes "1", so any later bind draws it as received.
         */
        public void updateView(int posi, ListView listView) {
            //得到第一个显示的position和最后一个显示的position位置
            int visiableFirstPosi = listView.getFirstVisiblePosition();
            int visiableLastPosi = listView.getLastVisiblePosition();
            if(posi >= visiableFirstPosi && posi <= visiableLastPosi){
                //得到要更新的item的view
                View view = listView.getChildAt(posi - visiableFirstPosi);
                //直接通过holder更新界面
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.receiveBtn.setEnabled(false);
                holder.receiveBtn.setText(getString(MResource.findString(TYGiftCodeActivity.this, "gift_code_received")));
                holder.receiveBtn.setTextColor(Color.rgb(210, 210, 210));

                // parseResult always puts "status", so this check holds for every row it built.
                if(mData.get(posi).containsKey("status")){
                    mData.get(posi).put("status", "1");
                }
            }else{
                //更新数据源
                if(mData.get(posi).containsKey("status")){
                    mData.get(posi).put("status", "1");
                }
            }
        }
        /**
         * 监听  领取礼包码
         */
        private class MyListener implements View.OnClickListener{
            /**
             * Position captured when the row was bound.
             */
            int positon;
            //定义一个构造函数来取出当前的id
            public MyListener(int position) {
                super();
                Log.d("ty_dev", "mylistener: " + position);
                this.positon = position;
            }
            /**
             * Shows the dialog, records the row in mSelectNum and sends its id; the reply comes
             * back as message 45.
             */
            public void onClick(View v) {
                showLoginLoading(TYGiftCodeActivity.this, "");
                mSelectNum = positon;
                BPHttpAction.useGiftCode(mHandler, mData.get(positon).get("id"));
            }

        }
    }

}
