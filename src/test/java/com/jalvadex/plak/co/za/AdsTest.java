/*
 * Checks the shared ad and about screens inside this app: the about page's version and link, the
 * list of the maker's apps and their store links, the rotating house ad shown in an activity's
 * adsview layout, and the rating dialog counted over PlakActivity starts. The static
 * AppUtils.counter is set by reflection where the start of the rotation matters.
 */
package com.jalvadex.plak.co.za;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvadex.ads.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * showLocalAd leaves its TextView as the layout's only child.
     */
    private TextView houseAd(Activity activity) {
        return (TextView) ((LinearLayout) activity.findViewById(R.id.adsview)).getChildAt(0);
    }

    @Test
    public void aboutShowsVersionLinksAndCloses() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("Ver. 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        Spanned home = (Spanned) ((TextView) about.findViewById(R.id.homePage)).getText();
        // The home page text carries a link span that points at the site.
        assertEquals("http://places.example/", home.getSpans(0, home.length(), URLSpan.class)[0].getURL());
        assertFalse(about.isFinishing());
        about.closeAbout(null);
        assertTrue(about.isFinishing());
    }

    @Test
    public void moreAppsListsTheMakersAppsAndOpensTheirStorePage() {
        MoreAppsActivity activity = Robolectric.setupActivity(MoreAppsActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.appslist);
        // There are ten apps, and row 4 is shown with its name and a left icon.
        assertEquals(10, list.getAdapter().getCount());
        TextView row = (TextView) list.getAdapter().getView(4, null, list);
        assertEquals("Pig Spotter", row.getText().toString());
        assertTrue(row.getCompoundDrawables()[0] != null);
        // Clicking a row opens a market URL built from that app's package.
        shadowOf(list).performItemClick(4);
        assertEquals("market://details?id=com.jalvadex.pigspotter",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // With this on, Robolectric resolves intents against installed activities, so nothing
        // handles the market URL and the click shows a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(list).performItemClick(4);
        assertEquals("The Google appstore is not available on your device.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedBannerShowsAHouseAdForAnotherApp() {
        // With ten icons and this app at index 9, the first house ad wraps to app 0 and leaves
        // counter at 1, so the next activity shows app 1.
        ReflectionHelpers.setStaticField(AppUtils.class, "counter", 9);
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        // This app, index 9, is passed over
        assertEquals("Cryptic Crosswords", houseAd(about).getText().toString());
        houseAd(about).performClick();
        assertEquals("market://details?id=com.jalvadex.ccrosswords",
                shadowOf(about).getNextStartedActivity().getDataString());
        NearbyActivity nearby = Robolectric.buildActivity(NearbyActivity.class).create().get();
        assertEquals("Codewords", houseAd(nearby).getText().toString());
    }

    @Test
    public void rateMessageShowsOnceOnTheSixthStart() {
        // Each create counts a start; starts one to five show no dialog.
        for (int start = 1; start <= 5; start++) {
            Robolectric.buildActivity(PlakActivity.class).create();
            assertNull(ShadowDialog.getLatestDialog());
        }
        ActivityController<PlakActivity> sixth = Robolectric.buildActivity(PlakActivity.class).create();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the click's posted work runs before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.jalvadex.plak.co.za",
                shadowOf(sixth.get()).getNextStartedActivity().getDataString());
        // Clearing the last dialog lets the seventh start show that none appears.
        ShadowDialog.reset();
        Robolectric.buildActivity(PlakActivity.class).create();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
