/*
 * Loads the country list in the device locale and drives the country picker popup under
 * Robolectric. One test checks that a pick reaches the click listener and closes the popup with
 * its dismiss callback. Another checks that a Japanese locale reorders and renames the entries.
 */
package com.bp.sdkplatform.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.bp.sdkplatform.R;
import com.bp.sdkplatform.application.BPApplication;
import com.bp.sdkplatform.widget.TYCountryListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = BPApplication.class)
public class CountryCodeTest {

    /**
     * Country caches its list statically, so the cache is cleared after each test to let the next
     * test's locale load afresh.
     */
    @After
    public void clearCache() {
        Country.destroy();
    }

    @Test
    public void pickerShowsListAndHandsOverChosenCode() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout anchor = new LinearLayout(act);
        act.setContentView(anchor);
        // The anchor is given a real size so the popup has a position to show at.
        anchor.layout(0, 0, 300, 40);

        ArrayList<Country> list = Country.getAll(act);
        assertEquals(6, list.size());
        // a US device reads the English names and puts its own code first
        assertEquals("United States", list.get(0).name);
        assertEquals(1, list.get(0).code);
        assertNotEquals(0, list.get(0).flag);

        final int[] chosen = {-1};
        final boolean[] dismissed = {false};
        TYCountryListView picker = TYCountryListView.getInstance();
        picker.setItemClickListener(new TYCountryListView.onItemClickListener() {
            public void itemClick(int position) {
                chosen[0] = position;
            }
        });
        picker.showWindow(act, list, anchor, new TYCountryListView.OnPopWindowDismissClick() {
            public void callback() {
                dismissed[0] = true;
            }
        });
        assertTrue(picker.mPopupWindow.isShowing());
        ListView lv = (ListView) picker.mPopupWindow.getContentView().findViewById(R.id.ty_country_list);
        // The adapter renders the dialling code with a leading plus sign.
        TextView code = (TextView) lv.getAdapter().getView(2, null, lv).findViewById(R.id.ty_country_code);
        assertEquals("+" + list.get(2).code, code.getText().toString());

        // The click only posts the dismissal, so the main looper is idled before the listener
        // result and popup state are checked.
        lv.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, chosen[0]);
        // Position 2 of the US-ordered list is the 886 entry.
        assertEquals(886, list.get(chosen[0]).code);
        assertFalse(picker.mPopupWindow.isShowing());
        assertTrue(dismissed[0]);
    }

    /**
     * The locale qualifier switches resources to Japanese, so the same six entries come back with
     * Japanese names and Japan moved to the front.
     */
    @Test
    @Config(qualifiers = "ja-rJP")
    public void japaneseDeviceReadsJapaneseNamesWithJapanFirst() {
        ArrayList<Country> list = Country.getAll(RuntimeEnvironment.getApplication());
        assertEquals("日本", list.get(0).name);
        assertEquals(81, list.get(0).code);
        assertEquals("中国", list.get(1).name);
    }
}
