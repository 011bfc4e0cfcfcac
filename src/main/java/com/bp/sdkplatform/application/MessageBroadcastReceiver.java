/*
 * Receives broadcasts carrying a "systype" extra and, depending on its value, calls BPPendantUtil
 * methods and posts a status-bar notification. onReceive stores the context and the "msgcontent"
 * text in fields, and both notification methods read those fields, so they only work after
 * onReceive has run on the same instance. The static mNotificationID counter is shared by all
 * instances. Each notifying branch increments it, and each notification method cancels the
 * previous id before posting under the new one, so only the latest message stays in the tray.
 */
package com.bp.sdkplatform.application;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bp.sdkplatform.entry.BPPendantUtil;
import com.bp.sdkplatform.push.BPClickNoViewActivity;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;

@SuppressLint("NewApi")
public class MessageBroadcastReceiver extends BroadcastReceiver {

    private Context mContext;

    public static MessageBroadcastReceiver receiver = null;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static MessageBroadcastReceiver getInstance() {
        if (receiver == null) {
            receiver = new MessageBroadcastReceiver();
        }
        return receiver;
    }

    /**
     * Starts at 0, is only ever incremented, and also serves as the badge number of each
     * notification.
     */
    public static int mNotificationID = 0;
    private NotificationManager mNotificationManager = null;
    private String mContent;


    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        // Read before the type check and passed on unchanged, so it is null when the sender leaves
        // the extra out.
        mContent = intent.getStringExtra("msgcontent");      
        String sysMsgType = intent.getStringExtra("systype");
      
        // Broadcasts without a "systype" extra skip every branch and only reach the action checks
        // below.
        if (sysMsgType != null) {

            //如果是一般的私聊
            if (sysMsgType.equals("personalChat")) {
            	BPPendantUtil.getInstance().BPPendantShowNew(context);
            }
            //标记已读
            else if (sysMsgType.equals("markReaded")) {
        
            } else if ("msgcenterToMenu".equals(sysMsgType)) {
         
            	BPPendantUtil.getInstance().BPPendantDestroyNew(context);
            	
            } 
            else if ("isapponforeground".equals(sysMsgType)) {
            	 BPPendantUtil.getInstance().BPPendantShowNew(context);
            	 // Incremented before showing: starting from 0, the first message is posted as id
            	 // 1, the next as id 2, and so on.
            	 mNotificationID++;
        		 showNotification(mContent);
        	 }
            else if ("systemMsgType".equals(sysMsgType)) {
            	 BPPendantUtil.getInstance().BPPendantShowNew(context);
            	 // This branch takes the title from the intent's "title" extra, while
            	 // showNotification uses the game name from BPUserInfo.
            	 String systemTitle = intent.getStringExtra("title");
            	 mNotificationID++;
        		 showNotificationOnBackgroud(systemTitle,mContent);
        		 
        	 }
        }

        //开机启动广播
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
        	
        }
        //关机广播
        if (intent.getAction().equals("android.intent.action.ACTION_SHUTDOWN")) {
    
        }
    }

    //app后台消息，点击消息设置
    public void showNotificationOnBackgroud(String title, String content) {
    	PackageManager pm = mContext.getPackageManager();
		String mPackName = mContext.getPackageName();
		
        // Reuses this app's own launch intent. NEW_TASK is needed because the activity is started
        // from a notification rather than from an activity context.
        Intent mIntent = pm.getLaunchIntentForPackage(mPackName);
        mIntent.setAction(Intent.ACTION_VIEW);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        Intent nullIntent = new Intent(mContext, BPClickNoViewActivity.class);
        nullIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // PendingIntent.getActivities starts both intents, with the last one,
        // BPClickNoViewActivity, placed on top of the app's launch activity.
        Intent[] intentArray = {mIntent, nullIntent};

        PendingIntent contentItent = PendingIntent.getActivities(mContext, 0, intentArray, 0);

        mNotificationManager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);

        // Removes the notification posted under the previous id, for example id 1 when posting id
        // 2. While the counter is still 0 there is nothing to cancel.
        if (mNotificationID > 0)
            mNotificationManager.cancel(mNotificationID - 1);
        Notification notification = new Notification.Builder(mContext)
            .setContentIntent(contentItent)
            .setSmallIcon(MResource.findDrawable(mContext, "bp_gameicon_64"))
            .setTicker(title)
            .setWhen(System.currentTimeMillis())
            .setContentTitle(title)
            .setContentText(content).build();

        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.number = mNotificationID;

        mNotificationManager.notify(mNotificationID, notification);

    }

    //app前台消息，点击消息设置
    public void showNotification(String content) {
        String gname = BPUserInfo.getInstance().getGameName();
        // A missing game name becomes an empty title and ticker, so the builder never receives
        // null here.
        if (gname == null) gname = "";
        PackageManager pm = mContext.getPackageManager();
        String mPackName = mContext.getPackageName();
        Intent mIntent = pm.getLaunchIntentForPackage(mPackName);
        mIntent.setAction(Intent.ACTION_VIEW);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        Intent nullIntent = new Intent(mContext, BPClickNoViewActivity.class);
        nullIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent[] intentArray = {mIntent, nullIntent};

        PendingIntent contentItent = PendingIntent.getActivities(mContext, 0, intentArray, 0);

        mNotificationManager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
        if (mNotificationID > 0)
            mNotificationManager.cancel(mNotificationID - 1);
        Notification notification = new Notification.Builder(mContext)
            .setContentIntent(contentItent)
            .setSmallIcon(MResource.findDrawable(mContext, "bp_gameicon_64"))
            .setTicker(gname)
            .setWhen(System.currentTimeMillis())
            .setContentTitle(gname)
            .setContentText(content)
            .build();

        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.number = mNotificationID;
        mNotificationManager.notify(mNotificationID, notification);

    }
}
