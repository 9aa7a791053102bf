/*
 * Integer codes for statistics events passed as eventType; StatHelper maps a code back to its
 * constant name by reflection when logging.
 */
package com.pridarel.ext.statistics;

public class SdkEvent
{
    public static final int REGISTER = 2;//注册帐号
    public static final int LOGIN = 3;//登录成功
    public static final int NEXTDAY_STAY = 8;//次日留存
    public static final int COMPLETE_ORDER = 10;//完成下单
    public static final int PAY = 11;//支付
    public static final int RegPushDevice = 16;//推送设备注册
    public static final int BindPushAlia = 17;//推送alia绑定
    public static final int RemovePushBind = 18;//取消推送绑定alia
}
