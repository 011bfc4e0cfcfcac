/*
 * Hosts the Unity player and gives the game native services. Unity calls MagicCall with a command
 * name, which is dispatched to clipboard, customer-service, permission, settings, store and link
 * helpers and returns a string result ("true", "false" or ""). Permission request results go back
 * to Unity asynchronously through UnitySendMessage, not through MagicCall's return value.
 * Lifecycle events are forwarded to QKCustomService, and new intents are forwarded to the Firebase
 * MessageForwardingService.
 */
package com.sdk.skppb.sdkjar;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.firebase.messaging.MessageForwardingService;
import com.qk.plugin.customservice.CustomServiceBean;
import com.qk.plugin.customservice.QKCustomService;
import com.qk.plugin.customservice.utils.ColorUtil;
import com.quicksdk.Sdk;
import com.quicksdk.utility.AppConfig;
import com.sdk.skppb.sdkjar.unity.QuickUnityPlayerproxyActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends QuickUnityPlayerproxyActivity {
    /**
     * Assigned in onCreate and used by onBackPressed for the SDK exit call, so it is null before
     * onCreate.
     */
    public Activity activity;
    /**
     * Request code for opening the app details settings page in goToSet.
     */
    private final int REQUEST_RECORD_PERMISSION_SETTING = 999;
    private boolean debug = false;
    private static final String EXTRA_MESSAGE_ID_KEY = "google.message_id";
    private static final String EXTRA_MESSAGE_ID_KEY_SERVER = "message_id";
    private static final String EXTRA_FROM = "google.message_id";
    /**
     * Matched in onRequestPermissionsResult to pick out requests made by checkAndReqPermission.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any player left in the inherited mUnityPlayer field is quit and cleared before
        // super.onCreate runs.
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }
        super.onCreate(savedInstanceState);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // Set after super.onCreate, so it is filled once the base activity has been created.
        activity=this;
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Rebuilds the new intent as an explicit service intent with the C2DM RECEIVE action,
        // copying its extras and data, so MessageForwardingService receives the message content.
        Intent rootIntent = new Intent(this, MessageForwardingService.class);
        rootIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
        rootIntent.putExtras(intent);
        rootIntent.setData(intent.getData());
        startService(rootIntent);
    }
    @Override
    public String getProductCode() {
        // Both product values are read from the QuickSdk AppConfig at each call.
        return AppConfig.getInstance().getConfigValue("product_code");
    }

    @Override
    public String getProductKey() {
        return AppConfig.getInstance().getConfigValue("product_key");
    }

    /**
     * Function BackPressed
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The SDK exit call runs after the default back handling, using the activity saved in
        // onCreate.
        Sdk.getInstance().exit(activity);
    }

    /**
     * Copy content to clipboard
     */
    public void CopyTextToClipboard(final String text) {
        // The clipboard write is posted to the UI thread whatever thread the caller is on. The
        // clip label is "playerId".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("playerId", text);
                cm.setPrimaryClip(clipData);
            }
        });
    }

    public void lauchCustomService() {
        QKCustomService.getInstance().launch(this, new CustomServiceBean());
    }

    /**
     * Call from unity.
     * */
    public String MagicCall(String magicCall, String parm1, String parm2){
        // A null magicCall throws NullPointerException. Unknown names fall through to "". Only
        // checkPermission, IsGetPermission and JoinGroup return a non-empty value.
        if(magicCall.equals("CallCustomService")){
            try {
                // A JSON parse error in parm1 is printed and MagicCall still returns "".
                showCustom(parm1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if(magicCall.equals("CopyTextToClipboard")){
            CopyTextToClipboard(parm1);
        }
        else if(magicCall.equals("checkAndReqPermission")){
            // The result arrives later through PermissionsCallBack, so this branch returns "".
            checkAndReqPermission(parm1);
        }
        else if(magicCall.equals("checkPermission")){
            return checkPermission(parm1);
        }
        else if(magicCall.equals("GoToSet")){
            goToSet(parm1);
        }
        else if(magicCall.equals("OpenInAppStore")){
            JumpToGooglePlay();
        }

        else if(magicCall.equals("IsGetPermission")){
           return IsGetPermission(parm1);
        }

        else if(magicCall.equals("JumpToAlterWindows")){
            JumpToAlterWindows();
        }
        else if(magicCall.equals("JoinGroup")){
            return JoinGroup(parm1);
        }
        return "";
    }
    /**
     * show custom service
     */
    public void showCustom(String m) throws JSONException {
        // The service is launched with an empty bean before m is parsed, so malformed JSON throws
        // after the launch and the show step never runs.
        CustomServiceBean customServiceBean = new CustomServiceBean();
        QKCustomService.getInstance().launch(this,customServiceBean);

        // Parsed before posting to the UI thread. It is final so the Runnable can capture it.
        final CustomServiceBean datas= getCustomServiceBean(m);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QKCustomService.getInstance().showCustomService(MainActivity.this,datas);
            }
        });
    }

    public void showFloatMenu() {
        QKCustomService.getInstance().showFloatMenu(this);
    }

    public void closeFloatMenu() {
        QKCustomService.getInstance().closeFloatMenu(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // These three lifecycle hooks forward to QKCustomService after the base class handles the
        // event.
        QKCustomService.getInstance().onResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        QKCustomService.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QKCustomService.getInstance().onDestroy(this);
    }

    private CustomServiceBean getCustomServiceBean(String m) throws JSONException {
        // getString throws JSONException for any missing key, so every listed key must be present
        // in m.
        JSONObject jsonObject = new JSONObject(m);
        CustomServiceBean customServiceBean = new CustomServiceBean();
        customServiceBean.setUid(jsonObject.getString("uId"));
        customServiceBean.setUsername(jsonObject.getString("userName"));
        customServiceBean.setRoleId(jsonObject.getString("userRoleId"));
        customServiceBean.setRoleName(jsonObject.getString("userRoleName"));
        customServiceBean.setRolePartyName(jsonObject.getString("userRoleParty"));
        customServiceBean.setRoleServerName(jsonObject.getString("userRoleServer"));
        customServiceBean.setProductCode(jsonObject.getString("productCode"));

        customServiceBean.setMainColor(ColorUtil.GREEN);//自定义皮肤设置
        customServiceBean.setIconUrl(jsonObject.getString("productCode"));//自定义悬浮球URl
        return customServiceBean;
    }

    public void checkAndReqPermission(String str) {
        // Takes permissions separated by ";", for example
        // "android.permission.CAMERA;android.permission.RECORD_AUDIO", and keeps only the ones not
        // yet granted.
        String[] allPermissions = str.split(";");
        ArrayList<String> permissions = new ArrayList<String>(3);
        for (int i = 0; i < allPermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this,
                    allPermissions[i])
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(allPermissions[i]);
                System.out.println("not get");
            }
            System.out.println("allPermissions[i]  :"+allPermissions[i]);
        }
        // When every permission is already granted, no request is made and so no
        // PermissionsCallBack reaches Unity.
        if(permissions.size() > 0){
            String[] reqPermissions = new String[permissions.size()];
            permissions.toArray(reqPermissions);
            ActivityCompat.requestPermissions(this,
                    reqPermissions,
                    PERMISSION_REQUEST_CODE);
        }
    }
    /**
     * check all permissions
     * */
    public String checkPermission(String permission) {
        // Returns the string "true" or "false" because MagicCall hands strings back to Unity.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return "true";
        } else {
            return "false";
        }
    }

    public void JumpToAlterWindows(){
        Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // Request code 1 here goes to onActivityResult, a different channel from the permission
        // callback that uses the same value.
        startActivityForResult(myIntent, 1);
    }

    /**
     * permission request callback
     * */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the first result decides. Example: results [GRANTED, DENIED] send "true".
                // An empty array, as when the request is cancelled, sends "false".
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PermissionsCallBack("true");
                } else {
                    PermissionsCallBack("false");
                }
                break;
            default:
                break;
        }
    }

    /**
     * send back permission request result
     *
     * */
    public void PermissionsCallBack(String str) {
        // Sends the string to the PermissionsCallBack method on the Unity object named
        // GameManager.
        UnityPlayer.UnitySendMessage("GameManager","PermissionsCallBack",str);
    }

    /**
     * show Permission Settings Page
     */
    private void goToSet(String _name) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // Builds a "package:" URI for this app so the details settings page opens on this app.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_RECORD_PERMISSION_SETTING);
    }

    public void OpenURLByIntent(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // The URL is trimmed before parsing so surrounding whitespace does not reach
                // Uri.parse.
                intent.setData(Uri.parse(url.trim()));
                startActivity(intent);
            } // run
        });
    }

   public String IsGetPermission(String str){
       // Always returns "true" whatever the argument.
       return "true";
   }

    public String JoinGroup(String key) {
        Intent intent = new Intent();
        // The intent has only data and no action. If no activity can handle it, startActivity
        // throws, and the exception is caught and turned into "false".
        intent.setData(Uri.parse(key));
        try {
            startActivity(intent);
        }catch (Exception e){

            System.out.println(e.toString());
            return "false";
        }
        return "true";
    }
    public void JumpToGooglePlay(){

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A market URI aimed at the Play Store package. resolveActivity checks for a handler
        // first, so startActivity is not called when none exists.
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        intent.setPackage("com.android.vending");

        if (intent.resolveActivity(getPackageManager()) != null){
            startActivity(intent);
        }
        else{
            // no Play Store app: fall back to the web page
            intent.setPackage(null);
            // Clearing the package lets any app that handles the web URL open it. If none does,
            // nothing happens.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }
}
