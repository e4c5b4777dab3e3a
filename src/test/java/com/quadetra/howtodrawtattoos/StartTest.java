/*
 * Checks the app's first start: the main screen's tab bar must hold nine tabs with the listed
 * titles in that order, and the banner id, publisher email and ad-show count kept in Prefs must
 * equal the ads JSON that fetch returns.
 */
package com.quadetra.howtodrawtattoos;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;

import com.pixplicity.easyprefs.library.Prefs;
import com.quadetra.howtodrawtattoos.activity.MainActivity;
import com.quadetra.howtodrawtattoos.utils.Constant;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void freshInstallOpensMainScreenWithNinePagesAndStoresAdSettings() throws Exception {
        MainActivity main = startApp();

        TabLayout tabs = main.findViewById(R.id.tabs);
        String[] titles = {"Home", "Videos", "Pictures", "Categories", "Favorites", "More Apps", "Ringtones", "GIFs", "About"};
        // The count is checked first so that an extra tab fails too, because the loop only walks
        // the expected titles.
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        com.google.gson.JsonObject ads = fetch("ads/Quadetra/howtodrawtattoos").getAsJsonObject();
        assertEquals(ads.get("banner").getAsString(), Prefs.getString(Constant.Banner, ""));
        assertEquals(ads.get("publisher_email").getAsString(), Prefs.getString(Constant.PUBLISHER_EMAIL, ""));
        // getAsInt throws if the served ad_show value is not numeric.
        assertEquals(ads.get("ad_show").getAsInt(), Prefs.getInt(Constant.AD_SHOW, 0));
    }
}
