/*
 * Builds the server endpoint addresses used across the app. Every constant is a static string
 * concatenated once when the class loads, from HostAPI plus a fixed path name. getURL adds client
 * information as query parameters.
 */
package com.fenvalix.park.constant;

import android.content.Context;

import com.fenvalix.park.Utils.MyUtils;

/**
 * The fields are not final, so code elsewhere can reassign them at run time; the derived endpoints
 * still keep the host they were built with at class load.
 */
public class MyURL {

    /*APP版本*/
    public static String ver = "2.2.0";

    /*app平台*/
    public static String platform = "android";

    /**
     * Evaluated once; setting park.server after this class loads changes neither HostAPI nor any
     * endpoint derived from it.
     */
    public static String HostAPI = System.getProperty("park.server", "http://203.0.113.10:6001/") + "android/";


    /**获取验证码*/
    public static String GETSMSCODE = HostAPI + "getSmsCode";

    /**登录*/
    public static String LOGIN = HostAPI + "login";

    /**修改昵称*/
    public static String UPDATEUSER = HostAPI + "updateUser";

    /**我的车辆：添加车*/
    public static String ADDCAR = HostAPI + "addCar";

    /**修改车辆:修改车辆信息*/
    public static String UPDATECAR = HostAPI + "updateCar";

    /**我的车辆:删除车*/
    public static String DELETECAR = HostAPI + "deleteCar";

    /**我的订单 ：获取所有订单*/
    public static String ALLORDERS = HostAPI + "allOrders";

    /**首次下单：获取可选时长列表*/
    public static String PREPAY = HostAPI + "prepayList";

    /**下单 ：获取订单金额*/
    public static String ORDERPRICE = HostAPI + "orderPrice";

    /**首次下单 ：获取后台参数*/
    public static String INIT = HostAPI + "init";

    /**获取订单详情*/
    public static String ORDERINFO = HostAPI + "orderInfo";

    /**取消订单*/
    public static String CANCELORDER = HostAPI + "cancelOrder";

    /**退出登录*/
    public static String LOGOUT = HostAPI + "logout";

    /**投诉/退款*/
    public static String COMPLAINORDER = HostAPI + "complainOrder";

    /**评论*/
    public static String COMMENTORDER = HostAPI + "commentOrder";

    /**提交订单*/
    public static String ADDORDER = HostAPI + "addOrder";

    /**我的钱包（包括车币，优惠券）*/
    public static String WALLET = HostAPI + "wallet";

    /**提前下锁*/
    public static String STOPORDER = HostAPI + "stopOrder";

    /**我的车辆*/
    public static String CARLIST = HostAPI + "carList";

    /**提示*/
    public static String PROMPT = HostAPI + "prompt";


    /*错误日志*/
    public static String ADDERRORLOG = System.getProperty("park.server", "http://203.0.113.10:6001/") + "errorlog/addErrorLog" ;


    /**
     * 拼接带版本、平台与设备信息参数的接口地址
     * @param url 接口名
     * @return 完整地址
     */
    public static String getURL(String url, Context context){
        // For example, getURL("init", ctx) yields HostAPI +
        // "init?ver=2.2.0&platform=android&os=…&iphonename=…&device=…", with the last three values
        // taken from MyUtils at call time and inserted without any encoding.
        return HostAPI + url +
                "?ver="+ver+"&platform="+platform+"&os="+MyUtils.getSystemVersion()+"&iphonename="+MyUtils.getPhoneName() +"&device="+ MyUtils.getPhoneIMEI(context);
    }


}
