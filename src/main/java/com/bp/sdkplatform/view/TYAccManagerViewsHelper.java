/*
 * Keeps the screens of the account dialog inside one FrameLayout, all in static fields shared
 * across calls. init must run first: it clears the previous state and returns the new container
 * for the dialog. Screens are created on first use, added to the container hidden, and shown one
 * at a time by switching visibility. Back navigation pops an index stack, and an empty stack
 * dismisses the dialog and clears everything.
 */
package com.bp.sdkplatform.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.bp.sdkplatform.util.TYAccManagerUtil;

import java.util.ArrayList;

/**
 * 账号管理对话框中各个界面的切换。界面按序号在第一次用到时创建：
 * 0 TYAccManagerSmallView, 1 TYAccManagerGuest2Normal, 2 TYAccManagerBindPhoneView,
 * 3 TYUpdatePhoneVerifyPwdView, 4 TYUpdatePhoneVerifyPhoneView, 6 代金券（平台的网页）
 */
public class TYAccManagerViewsHelper {

    /**
     * Context and container belong to the current dialog. Both are null before init and after
     * cleanUp.
     */
    private static Context mContext;
    private static FrameLayout mContainer;
    private static SparseArray<View> mViews = new SparseArray<View>();
    private static ArrayList<Integer> mHistory = new ArrayList<Integer>();
    /**
     * Index of the visible screen; -1 means nothing has been shown since init or cleanUp.
     */
    private static int mCurrent = -1;

    /**
     * 为新的对话框重新开始：清空界面和返回记录，返回放界面的容器
     */
    public static View init(Context context) {
        // Clearing first drops the views built with the previous dialog's context before the new
        // container replaces the old one.
        cleanUp();
        mContext = context;
        mContainer = new FrameLayout(context);
        return mContainer;
    }

    /**
     * 显示第 index 个界面。addHistory 为 true 时记住当前界面，供 showPrevious 返回
     */
    public static void setDisplayedChild(int index, boolean addHistory) {
        // Example: showing 0, then setDisplayedChild(2, true), gives history [0]. The first screen
        // after init records nothing, and showing the current index again adds no duplicate.
        if (addHistory && mCurrent != -1 && mCurrent != index) {
            mHistory.add(mCurrent);
        }
        show(index);
    }

    public static View getView(int index) {
        return obtain(index);
    }

    /**
     * 回到上一个界面；没有记录时关闭对话框
     */
    public static void showPrevious() {
        if (mHistory.isEmpty()) {
            TYAccManagerUtil.dismissAccDialog();
            cleanUp();
        } else {
            // show does not push anything, so going back does not grow the history.
            show(mHistory.remove(mHistory.size() - 1));
        }
    }

    /**
     * 丢弃界面和返回记录，下次 showAccDialog 重新创建
     */
    public static void cleanUp() {
        mContext = null;
        mContainer = null;
        mViews.clear();
        mHistory.clear();
        mCurrent = -1;
    }

    /**
     * Makes only target visible. An index with no screen returns null from obtain, which hides
     * every child while mCurrent still takes the index.
     */
    private static void show(int index) {
        View target = obtain(index);
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View child = mContainer.getChildAt(i);
            child.setVisibility(child == target ? View.VISIBLE : View.GONE);
        }
        mCurrent = index;
    }

    /**
     * Returns the cached screen or creates it. It needs mContainer from init, because each new
     * screen is added to the container.
     */
    private static View obtain(int index) {
        View view = mViews.get(index);
        if (view == null) {
            switch (index) {
                case 0:
                    view = new TYAccManagerSmallView(mContext);
                    break;
                case 1:
                    view = new TYAccManagerGuest2Normal(mContext);
                    break;
                case 2:
                    view = new TYAccManagerBindPhoneView(mContext);
                    break;
                case 3:
                    view = new TYUpdatePhoneVerifyPwdView(mContext);
                    break;
                case 4:
                    view = new TYUpdatePhoneVerifyPhoneView(mContext);
                    break;
                case 6:
                    // The voucher address, with its uid and token, is fixed when this screen is
                    // first created after init.
                    view = new BPWebPageView(mContext, "代金券", BPWebPageView.pageUrl("user", "voucherList"),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showPrevious();
                                }
                            });
                    break;
                default:
                    return null;
            }
            // New screens start GONE, so adding one does not show it on top of the current screen
            // before show runs.
            view.setVisibility(View.GONE);
            mContainer.addView(view);
            mViews.put(index, view);
        }
        return view;
    }
}
