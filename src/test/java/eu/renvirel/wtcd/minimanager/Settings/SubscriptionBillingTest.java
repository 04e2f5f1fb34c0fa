/*
 * Three tests of the subscription screen and the Play billing screen. Before each test the
 * subscription state kept in MSettings statics is reset, a back end is started, and a Play store
 * offering a one-month and a one-year subscription in EUR is installed before the program starts.
 * After each test the program stops, and teardown waits until no thread is still running the
 * program's HTTP classes before the back end stops. One test checks the test period, the store's
 * offers and a purchase the store ends unbought; the other two grant a subscription from the back
 * end through shopWithSubscriptionOf and check the shop's warning.
 */
package eu.renvirel.wtcd.minimanager.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stubs.BackendStandIn;
import eu.renvirel.stubs.PlayStoreStandIn;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.SubscriptionLevels;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.MiniManagerRun;
import eu.renvirel.wtcd.minimanager.Settings.WebShop.GooglePlayBilling;
import eu.renvirel.wtcd.minimanager.Taps;

/**
 * Subscription and Play billing, unpaid: the registered driver without a subscription sees his
 * test period, opens the store's offers (the subscriptions the program asks the Play store for,
 * priced by the store) and starts buying one; the store's purchase flow ends cancelled, so nothing
 * is bought, uploaded or granted.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionBillingTest {
    private BackendStandIn backend;
    private PlayStoreStandIn store;
    private MiniManagerRun run;

    @Before
    public void start() {
        // a new process: nothing is known of a subscription yet
        MSettings.tokens = null;
        MSettings.subscriptions = null;
        MSettings.expires_at = null;
        // The first test ends by asserting the level is still NULL, so a grant left by an earlier
        // test would make it fail.
        MSettings.subscriptionLevel = SubscriptionLevels.NULL;
        MSettings.hastokenNosubscription = false;
        backend = BackendStandIn.start();
        store = PlayStoreStandIn.install(RuntimeEnvironment.getApplication());
        // Prices are in millionths: 4_990_000 is 4.99 EUR and 39_990_000 is 39.99 EUR, the texts
        // the price views are checked for.
        store.addProduct("full_one_month", "subs", 4_990_000L, "EUR", "MiniManager, one month", "P1M");
        store.addProduct("full_one_year", "subs", 39_990_000L, "EUR", "MiniManager, one year", "P1Y");
        run = MiniManagerRun.start(true);
    }

    @After
    public void stop() {
        run.stop();
        // the answers still on their way set the subscription the next test starts without
        MiniManagerRun.idleUntil("the program's requests have ended", () -> Thread.getAllStackTraces().values().stream().noneMatch(frames ->
                java.util.Arrays.stream(frames).anyMatch(f -> f.getClassName().endsWith(".CToolHttp") || f.getClassName().endsWith(".Concurrent_Http"))));
        backend.stop();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The end date shown is counted from the screen's or the grant's time, the one expected from the check's: not across midnight (UTC). */
    private static void notJustBeforeMidnight() {
        while (System.currentTimeMillis() / 1000 % 86400 >= 86400 - 60) MiniManagerRun.pause(1000);
    }

    @Test
    public void theOffersAreShownAndACancelledPurchaseGrantsNothing() {
        Taps.register("Bela", "Minta", "bela.minta@mail.example");
        // Waits while the second of the UTC day is 86340 or more, the last minute before midnight,
        // so the screen's date and the expected one below fall on the same day.
        notJustBeforeMidnight();
        Activity subscription = run.open("Subscription", Subscription.class).get();
        Taps.waitFor("the subscription is shown", () -> !text(subscription, R.id.subscription_level_content).isEmpty());
        assertEquals("Test period", text(subscription, R.id.subscription_level_content));
        // Expected end: today in UTC plus 30 days, written as yyyyMMdd.
        assertEquals(CAccessories.DatetoyyyyMMdd(CAccessories.DatesAddDay(CAccessories.CalendarNowUTC(), 30)), text(subscription, R.id.subscription_row_content));
        assertEquals("bela.minta@mail.example", text(subscription, R.id.subscriprion_emailaddress_content));

        Taps.tap(subscription, R.id.subscription_subscribe);
        Intent shop = shadowOf(subscription).getNextStartedActivity();
        assertEquals(GooglePlayBilling.class.getName(), shop.getComponent().getClassName());
        Activity billing = Robolectric.buildActivity(GooglePlayBilling.class, shop).setup().get();
        // The offers come from the store after the screen starts, so the test waits on the yearly
        // price before reading any of them.
        Taps.waitFor("the store's offers are shown", () -> text(billing, R.id.one_year_price).contains("39.99"));
        assertTrue(text(billing, R.id.one_month_price), text(billing, R.id.one_month_price).contains("4.99"));
        // full_three_month is asked for but the store was never given it, so its price view stays
        // empty.
        assertEquals("the store has no such offer", "", text(billing, R.id.three_months_price));
        // The ids asked for include three the store lacks, showing that the program asks for its
        // own fixed list.
        assertTrue(store.asked().containsAll(Arrays.asList("full_one_month", "full_three_month", "full_six_month", "full_one_year", "one_year_tachograph")));

        Taps.forgetDialogs();
        Taps.tap(billing, R.id.one_month_price);
        // Exactly one purchase flow was launched; the store ends it without a purchase.
        Taps.waitFor("the store's purchase flow ends", () -> store.buyRequests().size() == 1);
        // Gives the program time to handle the cancelled result, so the negative checks below are
        // not passing just because nothing has happened yet.
        MiniManagerRun.pause(3000);
        Taps.waitFor("the click is counted", () -> backend.requests("Statistic").stream().anyMatch(r -> "OnclickPurchase full_one_month".equals(r.body.get("statistic"))));
        assertEquals("full_one_month", store.buyRequests().get(0));
        // String.valueOf turns a missing dialog text into "null", so contains() cannot throw.
        assertFalse("no purchase to confirm", String.valueOf(Taps.dialogText()).contains(billing.getString(R.string.Your_subcription_is_successful_)));
        assertFalse(billing.isFinishing());
        assertTrue("nothing was bought", backend.requests("upload_purchase").isEmpty());
        assertEquals(SubscriptionLevels.NULL, MSettings.subscriptionLevel);
    }

    /** The shop for a driver whose subscription the back end granted for the given days (negative: ended). */
    private Activity shopWithSubscriptionOf(int days) {
        notJustBeforeMidnight();
        // The back end grants the full level to this terminal's id for the given days; with -2 the
        // expiry lies two days in the past.
        backend.grantSubscription(MSettings.IMEI, null, "full", days);
        Activity subscription = run.open("Subscription", Subscription.class).get();
        // The refresh asks the back end again, and the screen shows the Super level once it has
        // the grant.
        Taps.tap(subscription, R.id.subscription_refresh);
        Taps.waitFor("the subscription is shown", () -> subscription.getString(R.string.Super).equals(text(subscription, R.id.subscription_level_content)));
        // For days -2 the expected date is two days before today in UTC.
        assertEquals(CAccessories.DatetoyyyyMMdd(CAccessories.DatesAddDay(CAccessories.CalendarNowUTC(), days)), text(subscription, R.id.subscription_row_content));
        Taps.tap(subscription, R.id.subscription_subscribe);
        Activity billing = Robolectric.buildActivity(GooglePlayBilling.class, shadowOf(subscription).getNextStartedActivity()).setup().get();
        Taps.forgetDialogs();
        Taps.waitFor("the store's offers are shown", () -> text(billing, R.id.one_year_price).contains("39.99"));
        // Leaves the shop time to show its dialog about a running subscription before the caller
        // reads the dialog text.
        MiniManagerRun.pause(500);
        return billing;
    }

    @Test
    public void aRunningSubscriptionIsAnnouncedInTheShop() {
        // 30 days ahead: still running, so the shop must warn.
        Activity billing = shopWithSubscriptionOf(30);
        assertTrue(String.valueOf(Taps.dialogText()), String.valueOf(Taps.dialogText()).contains(billing.getString(R.string.You_have_already_a_subscription)));
    }

    @Test
    public void anEndedSubscriptionMayBeRenewedWithoutWarning() {
        Activity billing = shopWithSubscriptionOf(-2);
        assertFalse(String.valueOf(Taps.dialogText()), String.valueOf(Taps.dialogText()).contains(billing.getString(R.string.You_have_already_a_subscription)));
        // Confirms the program holds a past expiry, so the missing warning follows from the end
        // date and not from an unread subscription.
        assertTrue(MSettings.expires_at.before(CAccessories.CalendarNowUTC()));
    }
}
