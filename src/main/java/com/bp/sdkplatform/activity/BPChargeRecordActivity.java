/*
 * Shows the signed-in user's purchase orders as a list. onCreate builds the screen and puts a
 * loading text in the empty view. It then asks BPHttpAction for the records, passing a main-thread
 * handler. When the reply arrives, the handler passes its text to showRecords, which turns each
 * order into a row map and binds the rows with a SimpleAdapter. The empty view doubles as a status
 * line: it shows loading, then failure, or "no records" once parsing succeeds with an empty list.
 */
package com.bp.sdkplatform.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.MResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值记录：列出用户的订单（商品、金额、时间、是否已支付）。
 */
public class BPChargeRecordActivity extends Activity {

    private ListView mListView;
    private TextView mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.findLayout(this, "bp_charge_record"));
        mListView = (ListView) findViewById(MResource.findViewId(this, "bp_charge_record_list"));
        mEmptyView = (TextView) findViewById(MResource.findViewId(this, "bp_charge_record_empty"));
        // Registering the empty view makes the list show its text whenever the adapter has no
        // rows, so one TextView reports loading, failure and an empty result.
        mListView.setEmptyView(mEmptyView);
        findViewById(MResource.findViewId(this, "bp_charge_record_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Set before the request so the empty view reads as loading until showRecords replaces the
        // text.
        mEmptyView.setText(MResource.findString(this, "bp_cy_loading"));
        BPHttpAction.getPurshaseRecord(mHandler);
    }

    /**
     * Bound to the main looper so showRecords may touch views. Messages with any other what value
     * are ignored.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 42) {
                // String.valueOf turns a null obj into the text "null", which fails JSON parsing
                // and ends in the failure text.
                showRecords(String.valueOf(msg.obj));
            }
        }
    };

    /**
     * 解析服务器返回的订单列表：result 为 0 时 list 中每条订单含
     * productName（谷歌商店订单为 productId）、total、create_time、order_status（不小于2为已支付）
     */
    private void showRecords(String info) {
        try {
            JSONObject json = new JSONObject(info);
            // A nonzero result leaves the list without an adapter, so only the failure text shows.
            if (json.getInt("result") != 0) {
                mEmptyView.setText(MResource.findString(this, "bp_charge_record_failed"));
                return;
            }
            JSONArray list = json.getJSONArray("list");
            List<Map<String, String>> data = new ArrayList<Map<String, String>>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject order = list.getJSONObject(i);
                Map<String, String> map = new HashMap<String, String>();
                // Falls back to productId when productName is absent; when both are absent the
                // cell is empty, since optString returns "" then.
                map.put("productName", order.optString("productName", order.optString("productId")));
                map.put("total", order.optString("total"));
                map.put("create_time", order.optString("create_time"));
                // getInt throws if order_status is absent or not numeric, which sends the whole
                // list into the catch. For example, status 1 shows as unpaid, while 2 or 3 shows
                // as paid.
                map.put("order_status", getString(MResource.findString(this,
                        order.getInt("order_status") >= 2 ? "bp_charge_record_paid" : "bp_charge_record_unpaid")));
                data.add(map);
            }
            // Replaces the loading text so that an empty list reads as "no records" rather than
            // still loading.
            mEmptyView.setText(MResource.findString(this, "bp_charge_record_empty"));
            // from and to must stay in the same order: the nth key fills the nth view id of the
            // item layout.
            String[] from = {"productName", "total", "create_time", "order_status"};
            int[] to = {MResource.findViewId(this, "bp_charge_record_name"), MResource.findViewId(this, "bp_charge_record_total"),
                    MResource.findViewId(this, "bp_charge_record_time"), MResource.findViewId(this, "bp_charge_record_status")};
            mListView.setAdapter(new SimpleAdapter(this, data, MResource.findLayout(this, "bp_charge_record_item"), from, to));
        } catch (JSONException e) {
            e.printStackTrace();
            mEmptyView.setText(MResource.findString(this, "bp_charge_record_failed"));
        }
    }
}
