/*
 * Checks how OrderBean.create reads an order JSON. Status 0 reads the whole order, while any other
 * status reads only status and msg. A missing or malformed field stops the reading but keeps the
 * fields read before it.
 */
package com.pridarel.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderBeanTest {
    private static final String REQUIRED =
            "\"status\":0,\"orderid\":\"o1\",\"type\":\"wx\",\"money\":600,\"virtual\":60,\"autobuy\":1";

    @Test
    public void statusZeroReadsTheOrder() {
        OrderBean b = OrderBean.create("{" + REQUIRED + ",\"subject\":\"s\",\"body\":\"b\","
                + "\"callbackurl\":\"http://localhost/cb\",\"goods\":\"g\",\"ext\":{\"k\":1}}");
        // callbackurl lands in notifyUrl and ext in extraData; goods is absent from toString, so
        // it is checked through its getter.
        assertEquals("OrderBean{autobuy=1, body='b', extraData={\"k\":1}, money=600, msg='', "
                + "notifyUrl='http://localhost/cb', orderid='o1', status=0, subject='s', type='wx', "
                + "virtual=60}", b.toString());
        assertEquals("g", b.getGoods());
    }

    @Test
    public void otherStatusReadsOnlyStatusAndMsg() {
        OrderBean b = OrderBean.create("{\"status\":3,\"msg\":\"no\",\"orderid\":\"o1\",\"type\":\"wx\"}");
        assertEquals(3, b.getStatus());
        assertEquals("no", b.getMsg());
        assertNull(b.getOrderid());
        assertNull(b.getType());
        // without a status nothing is read
        b = OrderBean.create("{\"msg\":\"no\"}");
        assertEquals(-1, b.getStatus());
        assertNull(b.getMsg());
    }

    @Test
    public void errorsKeepWhatWasReadBefore() {
        // money is missing, so reading stops there: type is already set, money stays 0, and
        // subject, which comes after it, stays null.
        OrderBean b = OrderBean.create("{\"status\":0,\"orderid\":\"o1\",\"type\":\"wx\",\"subject\":\"s\"}");
        assertEquals("wx", b.getType());
        assertEquals(0, b.getMoney());
        assertNull(b.getSubject());
        // ext is a string, not an object, so extraData stays null while goods, read earlier, is
        // kept.
        b = OrderBean.create("{" + REQUIRED + ",\"goods\":\"g\",\"ext\":\"x\"}");
        assertEquals("g", b.getGoods());
        assertNull(b.getExtraData());
        // Text that cannot be parsed leaves status at -1 but keeps the raw input.
        b = OrderBean.create("not json");
        assertEquals(-1, b.getStatus());
        assertEquals("not json", b.getOriginJsonStr());
    }
}
