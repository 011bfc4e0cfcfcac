/*
 * Manages the login dialog's screens inside one FrameLayout through static state. Views are
 * created on first use, cached by index and added hidden, and show leaves only the requested child
 * visible. A list of previous indices backs showPrevious. init must be called for each new dialog
 * before any other method, since it replaces the container and context and clears the cache and
 * the history.
 */
package com.bp.sdkplatform.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.sdk.account.BPAccountHelper;

import java.util.ArrayList;

/**
 * 登录框中各个界面的切换。界面按序号在第一次用到时创建：
 * 0 TYLoginInitView, 1 TYRegisterView, 3/5 TYLoginByAccountView, 6 BPFastEnterView,
 * 7 TYInitWithAccView, 8 TYRegisterPhoneOccupiedWarningView, 9 TYFindPwdView
 */
public class BPLoginViewsHelper {

    private static Context mContext;
    private static FrameLayout mContainer;
    private static SparseArray<View> mViews = new SparseArray<View>();
    private static ArrayList<Integer> mHistory = new ArrayList<Integer>();
    /**
     * -1 means nothing has been shown yet, so the first screen is not pushed onto the history.
     */
    private static int mCurrent = -1;

    /**
     * 为新的登录框重新开始：清空界面和返回记录，返回放界面的容器
     */
    public static View init(Context context) {
        mContext = context;
        mContainer = new FrameLayout(context);
        mViews.clear();
        mHistory.clear();
        mCurrent = -1;
        return mContainer;
    }

    /**
     * 显示第 index 个界面。addHistory 为 true 时记住当前界面，供 showPrevious 返回；
     * 为 false 时若 index 已在返回记录中，则回到它那一层（其后的记录丢弃）
     */
    public static void setDisplayedChild(int index, boolean addHistory) {
        if (addHistory) {
            // Showing the current index again adds no duplicate. Example: at 0,
            // setDisplayedChild(1, true) and then (3, true) give history [0, 1] and current 3.
            if (mCurrent != -1 && mCurrent != index) {
                mHistory.add(mCurrent);
            }
        } else {
            int pos = mHistory.lastIndexOf(index);
            if (pos != -1) {
                // Example: with history [0, 1, 3], setDisplayedChild(1, false) finds 1 at position
                // 1 and cuts the history to [0], so going back from 1 reaches 0.
                mHistory.subList(pos, mHistory.size()).clear();
            }
        }
        show(index);
    }

    public static View getView(int index) {
        return obtain(index);
    }

    /**
     * 返回上一个界面；没有记录时回到首界面。已在首界面时返回 false
     */
    public static boolean showPrevious() {
        if (!mHistory.isEmpty()) {
            show(mHistory.remove(mHistory.size() - 1));
            return true;
        }
        // With an empty history, the fallback depends on whether an account is saved now, which
        // may differ from when the dialog opened.
        int first = getFirstIndex(mContext);
        if (mCurrent != first) {
            show(first);
            return true;
        }
        return false;
    }

    /**
     * 首界面：没有保存的账号时 0，否则 7
     */
    public static int getFirstIndex(Context context) {
        return BPAccountHelper.isAccountEmpty(context) ? 0 : 7;
    }

    private static void show(int index) {
        View target = obtain(index);
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View child = mContainer.getChildAt(i);
            // An index with no case gives a null target, which hides every child while mCurrent
            // still becomes that index.
            child.setVisibility(child == target ? View.VISIBLE : View.GONE);
        }
        mCurrent = index;
    }

    private static View obtain(int index) {
        View view = mViews.get(index);
        if (view == null) {
            switch (index) {
                case 0:
                    view = new TYLoginInitView(mContext);
                    break;
                case 1:
                    view = new TYRegisterView(mContext);
                    break;
                case 3:
                // 3 and 5 share a class but are cached separately, so each gets its own instance.
                case 5:
                    view = new TYLoginByAccountView(mContext);
                    break;
                case 6:
                    view = new BPFastEnterView(mContext);
                    break;
                case 7:
                    view = new TYInitWithAccView(mContext);
                    break;
                case 8:
                    view = new TYRegisterPhoneOccupiedWarningView(mContext);
                    break;
                case 9:
                    view = new TYFindPwdView(mContext);
                    break;
                default:
                    return null;
            }
            view.setVisibility(View.GONE);
            mContainer.addView(view);
            mViews.put(index, view);
        }
        return view;
    }
}
