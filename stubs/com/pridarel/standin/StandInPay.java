/*
 * The answer comes back inside doPayReq itself, and initCfg's config is only logged, never used.
 */
package com.pridarel.standin;

import android.util.Log;

import com.pridarel.pay.IPayInterface;
import com.pridarel.pay.OrderBean;
import com.pridarel.pay.PayApi;

/**
 * Stand-in for the billing services, which are not rebuilt. Nothing is ever charged: every order
 * is answered unpaid (UNPAID) with the order's type, unless a test has called payNextOrder.
 */
public class StandInPay implements IPayInterface {
    private static final String TAG = "StandInPay";
    /** The status of every order answered unpaid. */
    public static final int UNPAID = 1;

    private static boolean sPayNext = false;

    private String cfg;

    /** Only for tests: the next order, and only that one, is answered paid (status 0). */
    public static void payNextOrder() {
        sPayNext = true;
    }

    @Override
    public void initCfg(String jsonCfg) {
        cfg = jsonCfg;
    }

    @Override
    public void doPayReq(OrderBean order) {
        int status = sPayNext ? 0 : UNPAID;
        sPayNext = false;
        Log.i(TAG, "cfg=" + cfg + " order=" + order + " status=" + status);
        PayApi.onPayResult(order.getType(), status);
    }
}
