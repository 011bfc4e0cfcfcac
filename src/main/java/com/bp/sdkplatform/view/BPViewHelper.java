/*
 * Keeps one static cache of screens and one static back stack, shared by every call, so both
 * outlive a single showNext or showPrevious. showNext creates a screen at most once per id, moves
 * that id to the top of the stack and makes the screen the Activity's content. showPrevious pops
 * the top and shows the id beneath it. When the stack empties, it calls cleanUp and finishes the
 * Activity. Every method that takes a Context casts it to Activity, so callers must pass the
 * Activity itself.
 */
package com.bp.sdkplatform.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.View;

import com.bp.sdkplatform.util.TYAccManagerUtil;

import java.util.ArrayList;

/**
 * BPPlatformActivity 中各界面的切换。界面按 id 创建（用 Activity 作 context），显示时作为
 * Activity 的内容，并记入返回记录：
 * 3 BPAccManagerView，6 BPPasswordBindPhoneView，7 BPPasswordBindMailView，8 BPFixPasswordView；
 * 2 个人资料、14 附近的人、26/27/28 论坛（forum_type 1/2/3）、29 消息为平台的网页；
 * 31 游客转正用账号对话框中的 TYAccManagerGuest2Normal。
 */
public class BPViewHelper {

    /**
     * Screens by id; once created, a screen is reused with its state until cleanUp, except that
     * screen 3 is rebuilt in the places noted below.
     */
    private static SparseArray<View> mViews = new SparseArray<View>();
    /**
     * Ids with the most recent last. showNext removes an id before appending it, so each id
     * appears at most once.
     */
    private static ArrayList<Integer> mHistory = new ArrayList<Integer>();

    /**
     * 在 BPPlatformActivity（ctx）中显示 id 对应的界面，放在当前界面之上
     */
    public static void showNext(int id, final Context ctx) {
        // Id 31 never enters mHistory or mViews. It opens the account dialog and switches that
        // dialog's helper to its screen 1 without recording history.
        if (id == 31) {
            TYAccManagerUtil.showAccDialog(ctx).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // 转正后账号已是会员：账号管理界面重新构造
                    if (mViews.get(3) != null) {
                        // Screen 3 is rebuilt only if it was created before. The new instance
                        // replaces the cached one and becomes the content even if another screen
                        // was on top.
                        mViews.put(3, create(3, ctx));
                        ((Activity) ctx).setContentView(mViews.get(3));
                    }
                }
            });
            TYAccManagerViewsHelper.setDisplayedChild(1, false);
            return;
        }
        View view = mViews.get(id);
        if (view == null) {
            view = create(id, ctx);
            // An id with no case in create shows nothing and leaves the history unchanged.
            if (view == null) {
                return;
            }
            mViews.put(id, view);
        }
        // Integer.valueOf makes this remove(Object) rather than remove(int index). For example,
        // history [3, 6] followed by showNext(3) becomes [6, 3], not [3, 6, 3].
        mHistory.remove(Integer.valueOf(id));
        mHistory.add(id);
        ((Activity) ctx).setContentView(view);
    }

    public static View getView(int id) {
        return mViews.get(id);
    }

    /**
     * 回到上一个界面；已是最后一个界面时关闭 Activity
     */
    public static void showPrevious(Context ctx) {
        if (!mHistory.isEmpty()) {
            // Drops the screen currently shown. An already empty history skips this and goes on to
            // close the Activity.
            mHistory.remove(mHistory.size() - 1);
        }
        // Example: history [3] becomes empty here, so all screens are dropped and the Activity
        // finishes.
        if (mHistory.isEmpty()) {
            cleanUp();
            ((Activity) ctx).finish();
            return;
        }
        // Every id in mHistory has a cached view, because showNext stores the view before it
        // records the id.
        int id = mHistory.get(mHistory.size() - 1);
        if (id == 3) {
            // 账号资料可能在上层界面中改变（手机、邮箱），账号管理界面重新构造
            mViews.put(id, create(id, ctx));
        }
        ((Activity) ctx).setContentView(mViews.get(id));
    }

    /**
     * 丢弃所有界面和返回记录
     */
    public static void cleanUp() {
        mViews.clear();
        mHistory.clear();
    }

    /**
     * Builds a new view for id, or returns null for an unknown id. Only the web pages use back,
     * which returns through showPrevious with the same Activity.
     */
    private static View create(int id, final Context ctx) {
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrevious(ctx);
            }
        };
        switch (id) {
            case 2:
                return new BPWebPageView(ctx, "个人资料", BPWebPageView.pageUrl("user", "userProfile"), back);
            case 3:
                return new BPAccManagerView(ctx);
            case 6:
                return new BPPasswordBindPhoneView(ctx);
            case 7:
                return new BPPasswordBindMailView(ctx);
            case 8:
                return new BPFixPasswordView(ctx);
            case 14:
                return new BPWebPageView(ctx, "附近的人", BPWebPageView.pageUrl("userRelation", "nearbyPerson"), back);
            case 26:
            case 27:
            case 28:
                // forum_type is id minus 25: 26 gives 1, 27 gives 2, 28 gives 3. Only 27 gets the
                // other title.
                return new BPWebPageView(ctx, id == 27 ? "攻略首页" : "官方论坛",
                        BPWebPageView.pageUrl("userDynamic", "forum") + "&forum_type=" + (id - 25), back);
            case 29:
                return new BPWebPageView(ctx, "消息", BPWebPageView.pageUrl("user", "messageCenter"), back);
            default:
                return null;
        }
    }
}
