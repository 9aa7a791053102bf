/*
 * Parses the payment order JSON passed from script into typed fields that pay providers read, and
 * keeps the raw string. create always returns a bean. status stays -1 when the input is empty,
 * parses to an empty object, has no status key or fails to parse. msg is filled whenever status is
 * present, and the order fields only when status is 0. A parse error is logged and fields set
 * before it are kept.
 */
package com.pridarel.pay;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderBean {
    private String orderid;
    /**
     * -1 means no status was parsed; create replaces it only when the JSON has a status key.
     */
    private int status = -1;

    private String type;
    private int money;
    private int virtual;
    private int autobuy;

    private String subject;
    private String body;

    private String notifyUrl;
    private String goods;

    private String msg;

    /**
     * Holds the JSONObject under "ext" when present, otherwise null.
     */
    private Object extraData;

    //增加存储原始字符串
    private String originJsonStr;

    /**
     * A missing key yields "" rather than an exception; a present value is read with getString.
     */
    private static String getStringVal(JSONObject obj, String name) throws JSONException {
        if(obj.has(name)) {
            return obj.getString(name);
        }
        return "";
    }


    @Override
    public String toString() {
        // Lists fields alphabetically; goods and the raw JSON are not included.
        return "OrderBean{" +
                "autobuy=" + autobuy +
                ", body='" + body + '\'' +
                ", extraData=" + extraData +
                ", money=" + money +
                ", msg='" + msg + '\'' +
                ", notifyUrl='" + notifyUrl + '\'' +
                ", orderid='" + orderid + '\'' +
                ", status=" + status +
                ", subject='" + subject + '\'' +
                ", type='" + type + '\'' +
                ", virtual=" + virtual +
                '}';
    }
    
    /**
     * Example: {"status":0,"orderid":"a1","type":"t","money":600,"virtual":60,"autobuy":0} fills
     * those fields and sets subject, body, notifyUrl and goods to "", with extraData null.
     * {"status":2,"msg":"m"} sets only status 2 and msg "m".
     */
    public static OrderBean create(String json_str){
        OrderBean bean = new OrderBean(json_str);
        try {
            if (!TextUtils.isEmpty(json_str)) {
                JSONObject object = new JSONObject(json_str);
                if (object.length() > 0) {
                    if (object.has("status")) {
                        bean.setStatus(object.getInt("status"));
                        bean.setMsg(getStringVal(object, "msg"));
                        if (bean.status == 0) {
                            // orderid, type, money, virtual and autobuy are required; a missing or
                            // mistyped one throws, so the bean keeps status 0 with the rest of
                            // these fields unset.
                            bean.setOrderid(object.getString("orderid"));
                            bean.setType(object.getString("type"));
                            bean.setMoney(object.getInt("money"));
                            bean.setVirtual(object.getInt("virtual"));
                            bean.setAutobuy(object.getInt("autobuy"));
                            bean.setSubject(getStringVal(object, "subject"));
                            bean.setBody(getStringVal(object, "body"));
                            // notifyUrl is read from the key "callbackurl".
                            bean.setNotifyUrl(getStringVal(object, "callbackurl"));
                            bean.setGoods(getStringVal(object, "goods"));

                            if (object.has("ext")) {
                                // Throws, and is caught below, when "ext" is present but not a
                                // JSON object.
                                bean.setExtraData(object.getJSONObject("ext"));
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            String error = String.format("订单解析失败:%1$s", e.getMessage());
            // Both log lines go out; the first holds the whole input string.
            Log.e("OrderBean", json_str);
            Log.e("OrderBean", error);
        }
        return bean;
    }

    /**
     * Stores the raw string as given, including null or text that fails to parse.
     */
    public OrderBean(String originJson)
    {
        originJsonStr = originJson;
    }

    /**
     * 获取原始json字符串
     */
    public String getOriginJsonStr()
    {
        return originJsonStr;
    }

    public int getAutobuy() {
        return autobuy;
    }

    public String getBody() {
        return body;
    }

    public Object getExtraData() {
        return extraData;
    }

    public int getMoney() {
        return money;
    }

    public String getMsg(){
        return msg;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getOrderid() {
        return orderid;
    }

    public int getStatus() {
        return status;
    }

    public String getSubject() {
        return subject;
    }

    public String getType() {
        return type;
    }

    public int getVirtual() {
        return virtual;
    }

    public String getGoods() {
        return goods;
    }

    /**
     * The private setters can only be called from inside this class, so subject, body, goods,
     * virtual and autobuy change only during create; the public setters let callers adjust the
     * other fields.
     */
    private void setAutobuy(int autobuy) {
        this.autobuy = autobuy;
    }

    private void setBody(String body) {
        this.body = body;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void setMsg(String msg){
        this.msg = msg;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    private void setSubject(String subject) {
        this.subject = subject;
    }

    public void setType(String type) {
        this.type = type;
    }

    private void setVirtual(int virtual) {
        this.virtual = virtual;
    }

    private void setGoods(String goods) {
        this.goods = goods;
    }
}
