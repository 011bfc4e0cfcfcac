/*
 * Builds a vertical layout that holds one ListView; init fills it with plain text rows, and
 * callers reach the list through getListview, for example to set click listeners.
 */
package com.bp.sdkplatform.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 布局中的选项菜单：init 传入的各项显示为列表行，hidePopupWindow 隐藏菜单
 */
public class PopupWindowView extends LinearLayout {

    private ListView mListView;

    /**
     * This two-argument constructor is the one layout inflation calls, so the view can be declared
     * in XML.
     */
    public PopupWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mListView = new ListView(context);
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void init(String[] items) {
        mListView.setAdapter(new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_1, items));
    }

    public ListView getListview() {
        return mListView;
    }

    public void hidePopupWindow() {
        setVisibility(GONE);
    }
}
