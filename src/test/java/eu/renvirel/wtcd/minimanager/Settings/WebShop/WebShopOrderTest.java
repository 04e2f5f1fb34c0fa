package eu.renvirel.wtcd.minimanager.Settings.WebShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stubs.BackendStandIn;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.SubscriptionLevels;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.MiniManagerRun;
import eu.renvirel.wtcd.minimanager.Taps;

/**
 * Web shop: the registered driver orders the full package for two drivers for three months
 * from the main screen's menu, accepts the privacy notice, gives his billing data and chooses card
 * payment; the order with the shop's own prices and product ids reaches the back end, whose
 * payment page is opened; the order stays unpaid and grants nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class WebShopOrderTest {
    private BackendStandIn backend;
    private MiniManagerRun run;

    @Before
    public void start() {
        backend = BackendStandIn.start();
        // the shop's full package: one month, and three months under its own id
        backend.putProduct("3610", "subscription", 4990, 12.5);
        backend.putProductVariation("3610", "3611", 3, 13470, 33.75);
        // the shop takes cards through SimplePay and PayPal, not through Barion
        backend.putPaymentMethod("simple");
        backend.putPaymentMethod("paypal");
        // and its micro USB card reader
        backend.putProduct("428", "device", 15000, 40);
        CGlobalDatas.Products = null;
        CGlobalDatas.banksenabled = null;
        CGlobalDatas.webShopUser = null;
        run = MiniManagerRun.start(true);
        Taps.waitFor("the shop's products are fetched", () -> CGlobalDatas.Products != null);
        Taps.register("Bela", "Minta", "bela.minta@mail.example");
    }

    @After
    public void stop() {
        run.stop();
        backend.stop();
    }

    private static String page(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(url, e);
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void anOrderWithBillingDataIsSentAndStaysUnpaid() {
        Activity shop = run.open("Web shop", SubscriberActivity.class).get();
        Taps.waitFor("the shop's payment methods are fetched", () -> CGlobalDatas.banksenabled != null);
        ((TextView) shop.findViewById(R.id.nodrivers)).setText("2");
        ((TextView) shop.findViewById(R.id.novehicles)).setText("0");
        Taps.tap(shop, R.id.other_payment);
        assertEquals("3", text(shop, R.id.nomonth));
        assertEquals("75 \u20ac", text(shop, R.id.price));
        Taps.tap(shop, R.id.subscriber_order);

        Activity gdpr = Robolectric.buildActivity(CheckGDPR.class, Taps.started(CheckGDPR.class)).setup().get();
        assertEquals("95.25", text(gdpr, R.id.totalsum));
        Taps.forgetDialogs();
        Taps.tap(gdpr, R.id.check_gdpr_next);
        assertTrue(Taps.dialogText(), Taps.dialogText().contains(gdpr.getString(R.string.You_have_to_accept_Data_Protection_Regulation)));
        Taps.yes();
        Taps.tap(gdpr, R.id.gdprcheckorderreadGDPR);
        Taps.tap(gdpr, R.id.check_gdpr_next);

        Activity billing = Robolectric.buildActivity(BillingInformation.class, Taps.started(BillingInformation.class)).setup().get();
        // shipping to the billing address
        Taps.tap(billing, R.id.shippingsame);
        Taps.type(billing, R.id.firstname, "Bela");
        Taps.type(billing, R.id.lastname, "Minta");
        Taps.type(billing, R.id.emailaddress, "bela.minta@mail.example");
        Taps.type(billing, R.id.companyname, "Minta Fuvar");
        Taps.type(billing, R.id.zipcode, "10115");
        Taps.type(billing, R.id.street_address, "Invalidenstrasse 1");
        Taps.type(billing, R.id.town, "Berlin");
        Taps.type(billing, R.id.phone_number, "+49301234567");
        Taps.tap(billing, R.id.Country);
        Taps.pick("Germany");
        Taps.tap(billing, R.id.billinginformation_next);

        Activity bank = Robolectric.buildActivity(BankDetails.class, Taps.started(BankDetails.class)).setup().get();
        // the payment methods offered are the shop's
        assertEquals(View.VISIBLE, bank.findViewById(R.id.simplepay_card_payment).getVisibility());
        assertEquals(View.VISIBLE, bank.findViewById(R.id.paypal).getVisibility());
        assertEquals(View.INVISIBLE, bank.findViewById(R.id.barion_card_payment).getVisibility());
        Taps.tap(bank, R.id.simplepay_card_payment);
        Taps.tap(bank, R.id.bank_details_pay);
        Taps.waitFor("the order is answered", bank::isFinishing);

        Map<String, Object> order = backend.requests("Order").get(0).body;
        assertEquals("bela.minta@mail.example", order.get("email"));
        assertEquals("Minta Fuvar", order.get("company_name"));
        assertEquals("DE", order.get("country"));
        assertEquals("Berlin", order.get("town"));
        assertEquals("simple", order.get("payment_method"));
        Map<?, ?> item = (Map<?, ?>) ((List<?>) order.get("ordered_items")).get(0);
        assertEquals("the three months' product", "3611", String.valueOf(item.get("id")));
        assertEquals(3L, item.get("period"));
        assertEquals(2L, item.get("quantity"));

        Intent payment = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, payment.getAction());
        assertEquals(backend.origin() + "/pay/1", payment.getDataString());
        // the payment page asks for what the order screens showed: two drivers for three months
        String page = page(payment.getDataString());
        assertTrue(page, page.contains("To pay: 95.25 EUR"));
        assertEquals("nothing is granted", SubscriptionLevels.NULL, MSettings.subscriptionLevel);
        assertTrue(backend.requests("upload_purchase").isEmpty());

        // the basket shows what was ordered: the three months' package for two drivers
        Activity basket = run.open("Basket", CheckOrder.class).get();
        ListView list = basket.findViewById(R.id.OrdersListView);
        assertEquals(1, list.getAdapter().getCount());
        Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(0);
        assertEquals("Full package", row.get("ItemName"));
        assertEquals("2", row.get("Quantity"));
        assertEquals("15.88", row.get("PriceInludeVat"));

        // ordered again from the basket, paid by card, confirmed with the billing data's Order button
        Taps.tap(basket, R.id.bank_card_payment);
        Taps.tap(basket, R.id.simplepay_card_payment);
        Taps.tap(basket, R.id.checkorderreadGDPR);
        Taps.tap(basket, R.id.check_order_next);
        Activity billingAgain = Robolectric.buildActivity(BillingInformation.class, Taps.started(BillingInformation.class)).setup().get();
        Taps.tap(billingAgain, R.id.billinginformation_order);
        Taps.waitFor("the basket's order is sent", () -> backend.requests("Order").size() == 2);
        assertEquals("bela.minta@mail.example", backend.requests("Order").get(1).body.get("email"));
        assertEquals("simple", backend.requests("Order").get(1).body.get("payment_method"));
        assertEquals("3611", String.valueOf(((Map<?, ?>) ((List<?>) backend.requests("Order").get(1).body.get("ordered_items")).get(0)).get("id")));
    }

    /** A payment method the shop offers but this app does not know is left out; the others stay offered. */
    @Test
    public void anUnknownPaymentMethodIsLeftOut() {
        backend.putPaymentMethod("stripe");
        CGlobalDatas.banksenabled = null;
        run.open("Web shop", SubscriberActivity.class).get();
        Taps.waitFor("the shop's payment methods are fetched", () -> CGlobalDatas.banksenabled != null);
        assertTrue(CGlobalDatas.banksenabled.simple && CGlobalDatas.banksenabled.paypal);
    }

    /** The shop's requests, which ask for an uncompressed send, reach the back end as plain JSON. */
    @Test
    public void theShopsRequestsAreSentUncompressed() throws IOException {
        // a back end on plain http that notes how the payment methods' request came: its Content-Encoding and first byte
        List<String> seen = new CopyOnWriteArrayList<>();
        HttpServer shopBackEnd = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        shopBackEnd.createContext("/", x -> {
            byte[] body = x.getRequestBody().readAllBytes();
            if (x.getRequestURI().getPath().endsWith("GetPaymentMethods"))
                seen.add(x.getRequestHeaders().getFirst("Content-Encoding") + " " + (char) body[0]);
            byte[] ok = "{\"errorcode\":0}".getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, ok.length);
            x.getResponseBody().write(ok);
            x.close();
        });
        shopBackEnd.start();
        System.setProperty(BackendStandIn.PROPERTY, "http://127.0.0.1:" + shopBackEnd.getAddress().getPort());
        try {
            run.open("Web shop", SubscriberActivity.class).get();
            Taps.waitFor("the payment methods are asked for", () -> !seen.isEmpty());
            assertEquals("no gzip, the JSON itself", "null {", seen.get(0));
        } finally {
            System.setProperty(BackendStandIn.PROPERTY, backend.origin());
            shopBackEnd.stop(0);
        }
    }

    /**
     * The devices: with nothing to download from the tachograph, the device list offers card
     * readers; the micro USB one chosen goes to the privacy step with the shop's price.
     */
    @Test
    public void aCardReaderChosenFromTheDeviceListGoesToTheOrderWithItsPrice() {
        // as the web services' button to buy a device opens it
        Activity devices = Robolectric.buildActivity(OrderDevices.class, new Intent(RuntimeEnvironment.getApplication(), OrderDevices.class)).setup().get();
        Taps.tap(devices, R.id.order_devices_next);
        Activity choose = Robolectric.buildActivity(ChooseDevice.class, Taps.started(ChooseDevice.class)).setup().get();
        ListView list = choose.findViewById(R.id.choosedevicecardlist);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++)
            if (choose.getString(R.string.Micro_USB_card_reader).equals(text(list.getChildAt(i), R.id.cardtitle)))
                list.getChildAt(i).findViewById(R.id.cardcheckbox).performClick();
        Taps.tap(choose, R.id.choose_device_order);

        Activity gdpr = Robolectric.buildActivity(CheckGDPR.class, Taps.started(CheckGDPR.class)).setup().get();
        assertEquals("the reader with 27% VAT", "50.8", text(gdpr, R.id.totalsum));
        assertEquals("428", CGlobalDatas.Items.get(0).item_id);
    }

    /** A device ticked on an earlier visit of the list is not ordered when the list, opened again, shows none ticked. */
    @Test
    public void aDeviceTickedOnAnEarlierVisitIsNotOrdered() {
        Activity devices = Robolectric.buildActivity(OrderDevices.class, new Intent(RuntimeEnvironment.getApplication(), OrderDevices.class)).setup().get();
        Taps.tap(devices, R.id.order_devices_next);
        Intent chooser = Taps.started(ChooseDevice.class);
        Activity choose = Robolectric.buildActivity(ChooseDevice.class, chooser).setup().get();
        ListView list = choose.findViewById(R.id.choosedevicecardlist);
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.cardcheckbox).performClick();
        choose.onBackPressed();

        Activity again = Robolectric.buildActivity(ChooseDevice.class, chooser).setup().get();
        Taps.tap(again, R.id.choose_device_order);
        assertNull("nothing goes to the order", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(Taps.dialogText(), Taps.dialogText().contains(again.getString(R.string.Please_choose_an_item)));
    }
}
