/*
 * A share dialog lets the user edit a message, see how many of 150 characters remain, and send it
 * with an optional picture. onCreate inflates the layout, looks up the views and wires one shared
 * click listener. setShareContent and setShareBitmap write into those views, so they work only
 * after the dialog has been created, which happens when it is first shown. Sending saves the
 * picture to a cache file, passes the edited text and the file path to
 * BPShareUtil.submitShareInbackground, and closes the dialog.
 */
package com.bp.sdkplatform.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BPSinaShareDialog extends Dialog{
	private Context context = null;

	private ImageView shareImageView = null;

	private EditText editText = null;

	private ImageView closeImageView = null;

	private ImageView concerTopImageView = null;

	private ImageView keyBoradImageView = null;

	private TextView msgNumTextView = null;

	private TextView sinaSendTextView = null;

	private TextView currentAccountTextView  = null;

	private TextView switchAccountTextView = null;

	private String shareContent = null;

	private Bitmap shareBitmap = null;
	
	private boolean isPub = false;

	private BPShareListener bpShareListener = null;

	public BPSinaShareDialog(Context context) {
		super(context);
		this.context = context;
	}

	public BPSinaShareDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and view ids are looked up by name through MResource, so these names must
		// match the packaged resources exactly.
		setContentView(MResource.findLayout(context, "bp_share_to_sina_tip_view"));
		initViews();
		initListener();
	} 
	
	private void initViews(){
		shareImageView  = (ImageView)findViewById(MResource.findViewId(context, "share_imageview"));
		editText = (EditText)findViewById(MResource.findViewId(context, "share_msg_editText"));
		// Once the watcher is attached, every later setText, including the one in setShareContent,
		// also refreshes the counter.
		editText.addTextChangedListener(textWatcher);
		closeImageView = (ImageView)findViewById(MResource.findViewId(context, "close_iamgeview"));
		concerTopImageView = (ImageView)findViewById(MResource.findViewId(context, "concer_top_imageview"));
		// The top-corner button starts hidden and the account switcher is removed from layout;
		// their click branches only show a fixed toast.
		concerTopImageView.setVisibility(View.INVISIBLE);
		keyBoradImageView = (ImageView)findViewById(MResource.findViewId(context, "key_borad_imageview"));
		keyBoradImageView.setBackgroundResource(MResource.findDrawable(context, "bp_btn_key_broad_down_selector"));  
		msgNumTextView = (TextView)findViewById(MResource.findViewId(context, "msg_num_textview"));
		sinaSendTextView = (TextView)findViewById(MResource.findViewId(context, "send_to_sina_textview"));
		currentAccountTextView = (TextView)findViewById(MResource.findViewId(context, "current_count_textview"));
		// The label shows the user name held by BPUserInfo, not an account chosen in this dialog.
		String currentAccount = BPUserInfo.getInstance().getUserName();
		currentAccountTextView.setText(currentAccount);
		switchAccountTextView = (TextView)findViewById(MResource.findViewId(context, "switch_sina_acount_textview"));
		switchAccountTextView.setVisibility(View.GONE);
	}
	
	private void initListener(){
		closeImageView.setOnClickListener(onClickListener);
		concerTopImageView.setOnClickListener(onClickListener);
		keyBoradImageView.setOnClickListener(onClickListener);
		sinaSendTextView.setOnClickListener(onClickListener);
		switchAccountTextView.setOnClickListener(onClickListener);
	}
	 
	/**
	 * A single listener serves every clickable view and picks the action by comparing the clicked
	 * view's identity with the fields.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener(){
		// Its parity picks the icon: after click 1 (odd) the up icon shows, and after click 2
		// (even) the down icon set in initViews shows again.
		int clickNum = 0;
		@Override
		public void onClick(View v) {
			if(v == closeImageView){
				dismiss();
			}else if(v == concerTopImageView){
				BPToast.makeText(context, "暂未开放此功能");
			}else if(v == keyBoradImageView){
				InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput flips the keyboard's current state rather than forcing it shown
				// or hidden.
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
				clickNum++;
				if(clickNum%2 == 1){
					keyBoradImageView.setBackgroundResource(MResource.findDrawable(context, "bp_btn_key_broad_up_selector"));
				}else{
					keyBoradImageView.setBackgroundResource(MResource.findDrawable(context, "bp_btn_key_broad_down_selector"));  
				}
			}else if(v == switchAccountTextView){
				BPToast.makeText(context, "暂未开放此功能");
			}else if(v == sinaSendTextView){
				// The text is read at send time, so the user's edits replace whatever
				// setShareContent supplied. The path is null when no picture is set.
				BPShareUtil.submitShareInbackground(context, editText.getText().toString(), saveShareBitmap());
				dismiss();
			}
		}
	};

	/**
	 * 分享图片存为文件（发布接口按文件上传），没有图片时返回 null
	 */
	private String saveShareBitmap(){
		if(shareBitmap == null){
			return null;
		}
		// Because the file name in the cache directory is fixed, each send overwrites the previous
		// picture file.
		File file = new File(context.getCacheDir(), "share.png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 does not change the output size.
			shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			// If the write fails, the send still goes ahead, without a picture.
			return null;
		}
		return file.getPath();
	}
	 
	/**
	 * 编辑内容监听事件
	 */
	TextWatcher textWatcher = new TextWatcher(){
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		public void afterTextChanged(Editable s) {
			int conentLength = editText.getText().toString().length();
			// The remaining count is 150 minus the current length. For example, 12 typed
			// characters show 138. Nothing here limits input, so the count can drop below zero.
			int leftLength = 150 - conentLength;
			msgNumTextView.setText(leftLength+"");
		}
	};
	
	/**
	 * 设置提示分享的内容
	 * @param shareContent
	 */
	public void setShareContent(String shareContent){
		this.shareContent = shareContent;
		// This needs editText from onCreate, so call it only after the dialog has been shown. For
		// null text, the watcher's update is the only counter refresh.
		editText.setText(shareContent);
		if(shareContent!=null){
			int contentLength = shareContent.length();
			int leftlength = 150 - contentLength;
			msgNumTextView.setText("" + leftlength);
		}
	}
	
	/**
	 * 设置分享需要的图片
	 * @param shareBitmap
	 */
	public void setShareBitmap(Bitmap shareBitmap){
		this.shareBitmap = shareBitmap;
		// A null bitmap hides the image so no empty frame shows. A non-null bitmap is both
		// displayed and kept for saveShareBitmap.
		if(shareBitmap==null){
			shareImageView.setVisibility(View.GONE);
		}else{
			shareImageView.setVisibility(View.VISIBLE);
			shareImageView.setImageBitmap(shareBitmap);
		}
	}
	
	public void setIsPub(boolean isPub){
		this.isPub = isPub;
	}
	
	public void setBPShareListener(BPShareListener bpShareListener){
		this.bpShareListener = bpShareListener;
	}
	
	
}
