/*
 * Contract each payment channel implements: configuration first, then the order request.
 */
package com.pridarel.pay;

/**
 * Created by class name through PayApi.doPay: initCfg runs first, then doPayReq. Results go back
 * through PayApi.onPayResult.
 */
public interface IPayInterface {
    void initCfg(String jsonCfg);

    void doPayReq(OrderBean order);
}
