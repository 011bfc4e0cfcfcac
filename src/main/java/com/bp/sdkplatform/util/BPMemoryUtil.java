/*
 * Asks the system to kill the background processes of every package listed in each running app
 * process.
 */
package com.bp.sdkplatform.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class BPMemoryUtil {
   public static void clearSystemMemory(Context mContext){
        ActivityManager activityManger=(ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list=activityManger.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is treated as nothing to kill.
        if(list!=null){
           int count = list.size();
           for(int i=0;i<count;i++){
               ActivityManager.RunningAppProcessInfo apinfo=list.get(i);
               String[] pkgList=apinfo.pkgList;
               int len = pkgList.length;
               for(int j = 0; j < len; j++){
                   String packName=pkgList[j];
                   activityManger.killBackgroundProcesses(packName);
               }
           }
        }
    }
}
