/*
 * Robolectric tests of the main screen. They drive the navigation drawer and the view pager's
 * pages (more apps, about, ringtone), and check the email, share, rate and store intents the app
 * starts. They also cover the privacy-policy dialog and the back-button flow through the exit
 * dialog. Static helpers wrap the common steps: navigating by drawer item id, finding the last
 * shown fragment of a type, and unwrapping a chooser intent. Helpers that call nav or perform
 * clicks leave queued main-looper work to idle() before the next check reads the UI.
 */
package com.quadetra.howtodrawtattoos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.quadetra.howtodrawtattoos.activity.MainActivity;
import com.quadetra.howtodrawtattoos.activity.RingtoneActivity;
import com.quadetra.howtodrawtattoos.activity.SplashScreenActivity;
import com.quadetra.howtodrawtattoos.adapter.ViewPagerAdapter;
import com.quadetra.howtodrawtattoos.fragment.EmailSheetFragment;
import com.quadetra.howtodrawtattoos.fragment.ExitDialogFragment;
import com.quadetra.howtodrawtattoos.fragment.WebViewDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;

public class MainScreenTest extends AppTest {

    /**
     * Advances the paused main looper's clock by one second and runs every task that falls due, so
     * posted fragment transactions, pager moves and dialog shows take effect before an assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * performIdentifierAction runs the same selection handler a drawer tap would, without needing
     * the drawer to be open.
     */
    private static void nav(MainActivity main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /**
     * Selects a drawer item and asserts the pager landed on the expected index. It then returns
     * that page fragment's root view, so callers can look views up inside one page only.
     */
    private static View page(MainActivity main, int id, int index) {
        nav(main, id);
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(index, pager.getCurrentItem());
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** The last shown fragment of the type, or null. */
    private static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        T found = null;
        // Each match overwrites found, so with several instances the one latest in the manager's
        // list wins; with no match the result stays null.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            found = type.isInstance(f) ? type.cast(f) : found;
        }
        return found;
    }

    /** The intent a chooser fired by the app wraps. */
    private static Intent chosen(MainActivity main) {
        // getNextStartedActivity removes the intent from the recorded queue, so each started
        // activity can be checked only once.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real intent the user would pick a target for travels in the chooser's EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void assertEmail(MainActivity main, String subject, String message) throws Exception {
        Intent mail = chosen(main);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        // The expected recipient is read from the same ads JSON the app is served, so the test
        // does not hard-code it.
        String email = fetch("ads/Quadetra/howtodrawtattoos").getAsJsonObject().get("publisher_email").getAsString();
        assertArrayEquals(new String[]{email}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(subject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(message, mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    private void assertPolicyShown(MainActivity main) throws Exception {
        WebViewDialogFragment policy = shown(main, WebViewDialogFragment.class);
        assertNotNull(findText(policy.getDialog().findViewById(R.id.textview_title), "Privacy Policy"));
        WebView web = policy.getDialog().findViewById(R.id.webview);
        // The policy HTML must arrive through loadDataWithBaseURL, since that is the call whose
        // data the WebView shadow records here.
        assertEquals(fetch("ads/Quadetra/howtodrawtattoos").getAsJsonObject().get("privacy_policy").getAsString(),
                shadowOf(web).getLastLoadDataWithBaseURL().data);
        // Dismissing and idling closes the dialog so later steps do not find it still showing.
        policy.dismiss();
        idle();
    }

    @Test
    public void moreAppsPageListsAppsFiltersByTitleAndOpensTheirStorePage() throws Exception {
        MainActivity main = startApp();
        // Index 5 is the more-apps page; page() also asserts the pager moved there.
        RecyclerView list = page(main, R.id.nav_moreapp, 5).findViewById(R.id.recycler_view);
        JsonArray apps = fetch("apps/Quadetra").getAsJsonArray();
        // The list is filled asynchronously, so the test polls until one row exists per app in the
        // served JSON.
        waitFor(() -> list.getChildCount() == apps.size());
        TextView flowers = findText(list, "How to Draw Flowers");
        RatingBar rating = ((View) flowers.getParent()).findViewById(R.id.rating);
        // Whole stars: the adapter sets max 5 for 5 stars.
        assertEquals(Math.round(item(apps, "title", "How to Draw Flowers").get("rating").getAsFloat()), rating.getRating(), 0.01);

        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // Upper case on purpose: the filter must match titles regardless of case, leaving only the
        // flowers row.
        search.setQuery("FLOWER", false);
        waitFor(() -> list.getChildCount() == 1 && findText(list, "How to Draw Flowers") != null);

        // The store id comes from the id query parameter of the app's url in the JSON, so both
        // expected links are built from served data.
        String id = Uri.parse(item(apps, "title", "How to Draw Flowers").get("url").getAsString()).getQueryParameter("id");
        list.getChildAt(0).performClick();
        // With no activity checking, Robolectric records any started intent, so the first click
        // shows the store-scheme link is tried first.
        assertEquals("market://details?id=" + id, shadowOf(main).getNextStartedActivity().getDataString());

        // No store app: the web page instead.
        shadowOf(main.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + id));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // With activity checking on, only this browser entry resolves, so the store-scheme intent
        // now has no handler and the second click must fall back to the web URL for the same id.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        list.getChildAt(0).performClick();
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
    }

    /**
     * Runs under a de-rDE locale, where the about page shows the consent row. It starts as
     * non-personalized and flips to personalized after the consent setting button is used.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void aboutPageShowsDetailsConsentInsideEeaContactAndPolicy() throws Exception {
        MainActivity main = startApp();
        View about = page(main, R.id.nav_about, 8);
        // The expected version string is built from the installed package info, so it follows
        // whatever versionName the build sets.
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertNotNull(findText(about, "Version : " + version));
        assertNotNull(findText(about, "Email : contact@quadetra.example"));
        assertNotNull(findText(about, "Developer : Quadetra"));
        TextView consent = findText(about, "Ads Consent : Non-Personalize");
        assertNotNull(consent);
        about.findViewById(R.id.button_consent_setting).performClick();
        // The label changes only after the consent flow completes, hence the poll on the text
        // rather than an immediate check.
        waitFor(() -> "Ads Consent : Personalized".contentEquals(consent.getText()));

        about.findViewById(R.id.button_contact_us).performClick();
        idle();
        // The contact sheet is a fragment, so it is found through the fragment manager after
        // idling lets its transaction commit.
        View sheet = shown(main, EmailSheetFragment.class).getView();
        assertNotNull(findText(sheet, "Contact Us"));
        ((EditText) sheet.findViewById(R.id.edittext_subject)).setText("Hello");
        ((EditText) sheet.findViewById(R.id.edittext_message)).setText("Nice app");
        // Send must pass the typed subject and message through unchanged into the mail intent.
        sheet.findViewById(R.id.button_send).performClick();
        assertEmail(main, "Hello", "Nice app");

        about.findViewById(R.id.button_privacy_policy).performClick();
        idle();
        assertPolicyShown(main);
    }

    @Test
    public void aboutPageOutsideEeaHidesConsentRow() {
        MainActivity main = startApp();
        // Without the EEA locale qualifier the whole consent row is GONE, not just empty.
        assertEquals(View.GONE, page(main, R.id.nav_about, 8).findViewById(R.id.linear_consent).getVisibility());
    }

    @Test
    public void drawerSwitchesPagesCheckedItemFollowsAndActionsFire() throws Exception {
        MainActivity main = startApp();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // items and pages are parallel arrays: item i must move the pager to pages[i], e.g.
        // nav_gif to 7 and nav_home back to 0.
        int[] items = {R.id.nav_video, R.id.nav_picture, R.id.nav_category, R.id.nav_favorite,
                R.id.nav_moreapp, R.id.nav_gif, R.id.nav_about, R.id.nav_home};
        int[] pages = {1, 2, 3, 4, 5, 7, 8, 0};
        ViewPager pager = main.findViewById(R.id.viewpager);
        for (int i = 0; i < items.length; i++) {
            nav(main, items[i]);
            assertEquals(pages[i], pager.getCurrentItem());
            // The checked drawer item must follow each selection.
            assertTrue(menu.findItem(items[i]).isChecked());
        }
        // Page 6 is reached by paging, not from this list; the drawer must still check
        // nav_ringtone, so the checked item also follows swipes.
        pager.setCurrentItem(6);
        assertTrue(menu.findItem(R.id.nav_ringtone).isChecked());

        // Share sends the public store web URL for this package as text through a chooser.
        nav(main, R.id.nav_share);
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(),
                chosen(main).getStringExtra(Intent.EXTRA_TEXT));
        nav(main, R.id.nav_rate);
        // Rate starts the store-scheme details link directly, without a chooser.
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

        // A Send with no message still fires the email with the sheet's subject.
        nav(main, R.id.nav_suggestion);
        // The suggestion sheet is opened with no text typed, so the send below carries only its
        // preset subject and an empty message.
        EmailSheetFragment suggestion = shown(main, EmailSheetFragment.class);
        assertNotNull(findText(suggestion.getView(), "Form Suggestion"));
        suggestion.getView().findViewById(R.id.button_send).performClick();
        assertEmail(main, "Suggestion", "");
        // Dismissing first keeps a single email sheet in the manager before the app-idea one
        // opens.
        suggestion.dismiss();
        idle();
        nav(main, R.id.nav_app_idea);
        View idea = shown(main, EmailSheetFragment.class).getView();
        assertNotNull(findText(idea, "App Idea"));
        // The app-idea sheet pre-fills its subject field with its own title.
        assertEquals("App Idea", ((EditText) idea.findViewById(R.id.edittext_subject)).getText().toString());

        nav(main, R.id.nav_privacy_policy);
        assertPolicyShown(main);
        // The drawer's ringtone item starts the separate ringtone activity rather than switching
        // pages.
        nav(main, R.id.nav_ringtone);
        assertEquals(RingtoneActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesDrawerFirstThenShowsExitDialogWithAppsAndRate() throws Exception {
        MainActivity main = startApp();
        // The exit dialog and its app list are private, so reflection is used to wait until the
        // dialog's item list has been loaded before back is pressed.
        Field dialogField = MainActivity.class.getDeclaredField("exitDialog");
        Field listField = ExitDialogFragment.class.getDeclaredField("itemList");
        dialogField.setAccessible(true);
        listField.setAccessible(true);
        // Until itemList is set, opening the dialog would not yet have the apps to show, so the
        // test waits on it.
        waitFor(() -> {
            try {
                return listField.get(dialogField.get(main)) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        // While the drawer is open, back only closes it and must not show the exit dialog.
        main.onBackPressed();
        idle();
        drawer.computeScroll(); // the frame Robolectric does not draw ends the close animation
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(shown(main, ExitDialogFragment.class));

        // With the drawer closed, the next back shows the exit dialog.
        main.onBackPressed();
        idle();
        Dialog exit = shown(main, ExitDialogFragment.class).getDialog();
        RecyclerView apps = exit.findViewById(R.id.recycler_view);
        JsonArray served = fetch("apps/Quadetra").getAsJsonArray();
        waitFor(() -> apps.getChildCount() == served.size());
        // One served title, the third entry, is checked by text to show rows come from the served
        // list.
        assertNotNull(findText(apps, served.get(2).getAsJsonObject().get("title").getAsString()));
        // The dialog's rate button starts the same store-scheme link as the drawer's rate item.
        exit.findViewById(R.id.button_rate).performClick();
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        // Not clicked: it ends the process.
        assertTrue(exit.findViewById(R.id.button_exit).hasOnClickListeners());
    }

    @Test
    public void exitDialogWithoutTheAppListShowsNotFound() {
        // Stopping the stub server before any screen starts makes the app-list request fail from
        // the start.
        server.stop();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash screen starts the main activity only after its own work; the test waits for
        // that intent and then starts it itself.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = startFrom(splash, MainActivity.class);
        idle();
        // No drawer is open, so this first back goes straight to the exit dialog.
        main.onBackPressed();
        idle();
        Dialog exit = shown(main, ExitDialogFragment.class).getDialog();
        // When the list could not be loaded, the not-found view is shown and the list is INVISIBLE
        // rather than GONE.
        assertEquals(View.VISIBLE, exit.findViewById(R.id.not_found).getVisibility());
        assertEquals(View.INVISIBLE, exit.findViewById(R.id.recycler_view).getVisibility());
    }
}
