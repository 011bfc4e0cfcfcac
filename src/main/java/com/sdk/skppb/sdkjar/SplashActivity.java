/*
 * Once the splash screen stops, checks the storage and audio permissions and requests any that are
 * missing. It then moves to MainActivity, straight away when both are already granted, otherwise
 * after the permission result whatever the user chose.
 */
package com.sdk.skppb.sdkjar;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.quicksdk.QuickSdkSplashActivity;

import java.util.ArrayList;

public class SplashActivity  extends QuickSdkSplashActivity {

    /**
     * Matched in onRequestPermissionsResult, and separate from the code MainActivity uses for its
     * own requests.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;

    /**
     * Instance counters that are never reset. CheckPermissionNum counts granted groups (storage,
     * audio) and NotGetPermisionNum counts permission names to request.
     */
    private int CheckPermissionNum = 0;
    private int NotGetPermisionNum =0;

    @Override
    public void onSplashStop() {
        CheckPermissions(this);
    }


    @Override
    public int getBackgroundColor() {
        return 0;
    }
    public void CheckPermissions(Activity activity) {
        ArrayList<String> permissions = new ArrayList<String>(3);
        // Only READ_EXTERNAL_STORAGE is checked, but when it is missing both READ and WRITE are
        // requested, which adds 2 to the count.
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            NotGetPermisionNum += 2;
        }else{
            CheckPermissionNum++;
        }
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
            NotGetPermisionNum += 1;
        }else{
            CheckPermissionNum++;
        }
        if(NotGetPermisionNum > 0){
            // On a single call the count equals permissions.size(). Example: storage missing and
            // audio granted gives 2, so [READ, WRITE] is requested, CheckPermissionNum is 1, and
            // MainActivity waits for the result callback.
            String[] reqPermissions = new String[NotGetPermisionNum];
            for (int i=0;i<NotGetPermisionNum;i++){
                reqPermissions[i] = permissions.get(i);
            }

            ActivityCompat.requestPermissions(activity,
                    reqPermissions,
                    PERMISSION_REQUEST_CODE);
        }
        // Both groups granted, so no request is made and the main activity opens at once.
        if(CheckPermissionNum == 2){
            StartMain();

        }
    }
    public void StartMain() {

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // The splash is finished so Back does not return to it.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults.length > 0
                            && grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                    }
                }
                // MainActivity starts after any result for this request code, whether or not the
                // permissions were granted.
                StartMain();
                break;
            default:
                break;
        }
    }
}
