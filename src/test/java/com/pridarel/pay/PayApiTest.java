/*
 * Checks PayApi.doPay against StandInPay. The result goes to the listener registered with
 * addScriptListener, as onPay('{...}'). It is unpaid (status 1) by default and paid (status 0)
 * after payNextOrder. An unknown pay class sends no script and only shows a toast.
 */
package com.pridarel.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pridarel.GameTest;
import com.pridarel.standin.StandInPay;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayApiTest extends GameTest {
    private static final String CLS = "com.pridarel.standin.StandInPay";
    private static final String ORDER =
            "{\"status\":0,\"orderid\":\"o1\",\"type\":\"wx\",\"money\":600,\"virtual\":60,\"autobuy\":0}";

    @Test
    public void payAnswersUnpaidWithTheOrderType() {
        PayApi.addScriptListener("onPay");
        PayApi.doPay(CLS, ORDER, "{}");
        assertEquals(List.of("onPay('{\"status\":1, \"type\":\"wx\"}');"), scripts());
    }

    @Test
    public void listenerGetsOneResult() {
        PayApi.addScriptListener("onPay");
        // Makes the next order succeed, so the first doPay answers with status 0.
        StandInPay.payNextOrder();
        PayApi.doPay(CLS, ORDER, "{}");
        scripts();
        PayApi.doPay(CLS, ORDER, "{}");
        // scripts() keeps earlier entries, so a single entry means the second doPay reached no
        // listener.
        assertEquals(List.of("onPay('{\"status\":0, \"type\":\"wx\"}');"), scripts());
    }

    @Test
    public void unknownClassShowsToast() throws InterruptedException {
        PayApi.addScriptListener("onPay");
        PayApi.doPay("no.SuchPay", ORDER, "{}");
        assertTrue(scripts().isEmpty());
        // ToastUtil posts from a thread of its own
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("不支持的支付方式：no.SuchPay", ShadowToast.getTextOfLatestToast());
    }
}
