/*
 * Static helpers that keep app state in one SnappyDB database named "ParkSnappyDB" under fixed
 * keys. Each call opens the database, does one read, write or delete, and closes it again.
 * Database errors are swallowed, so puts return false and object gets return null. The two list
 * keys are created only by their get methods. Until one of those has run, the matching put method
 * writes nothing and returns false.
 */
package com.fenvalix.park.Utils;

import android.content.Context;

import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;
import com.fenvalix.park.bean.CarBean;
import com.fenvalix.park.bean.DbListBean;
import com.fenvalix.park.bean.InitBean;
import com.fenvalix.park.bean.PoiResultBean;
import com.fenvalix.park.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 主要操作 本地保存的数据
 */
public class DBdataUtil {

    /**
     * Every method reassigns this field with a freshly opened handle. It holds no open connection
     * between calls.
     */
    private static DB ParkSnappyDB = null;

    //用户信息
    public static boolean putUserBean(Context context, UserBean userBean) {
        // The result becomes true only when both put and close finish without an exception.
        boolean f = false;
        try {
            ParkSnappyDB = DBFactory.open(context, "ParkSnappyDB");
            ParkSnappyDB.put("UserBean", userBean);
            ParkSnappyDB.close();
            f = true;
        } catch (SnappydbException e) {
        }
        return f;
    }

    public static UserBean getUserBean(Context context) {
        UserBean userBean = null;
        try {
            ParkSnappyDB = DBFactory.open(context, "ParkSnappyDB");
            // Any SnappydbException, including the one thrown for a key that was never stored,
            // makes this return null.
            userBean = ParkSnappyDB.getObject("UserBean", UserBean.class);
            ParkSnappyDB.close();
        } catch (SnappydbException e) {
        }
        return userBean;
    }

    //车辆列表
    public static boolean putCarBeanList(Context context, List<CarBean> carBeanList) {
        boolean f = false;
        try {
            ParkSnappyDB = DBFactory.open(context, "ParkSnappyDB");
            // An existing entry is only updated here. On a database where getCarBeanList has never
            // run, nothing is written and the method returns false.
            if (ParkSnappyDB.exists("carBeanList")) {
                // The stored DbListBean is read back and only its car list is replaced, so its
                // other fields stay as they were stored.
                DbListBean dbListBean = ParkSnappyDB.getObject("carBeanList", DbListBean.class);
                dbListBean.setCarBeanList(carBeanList);
                ParkSnappyDB.put("carBeanList", dbListBean);
                f = true;
            }
            ParkSnappyDB.close();
        } catch (SnappydbException e) {
        }
        return f;
    }

    public static List<CarBean> getCarBeanList(Context context) {
        List<CarBean> carBeanList = null;
        try {
            ParkSnappyDB = DBFactory.open(context, "ParkSnappyDB");
            // On a fresh database the first call stores a wrapper holding an empty list. Later
            // putCarBeanList calls can then succeed.
            if (ParkSnappyDB.exists("carBeanList")) {
                DbListBean dbListBean = ParkSnappyDB.getObject("carBeanList", DbListBean.class);
                carBeanList = dbListBean.getCarBeanList();
            } else {
                //如果为空 则传递一个空的 ArrayList 过去
                carBeanList = new ArrayList<CarBean>();
                DbListBean dbListBean = new DbListBean();
                dbListBean.setCarBeanList(carBeanList);
                ParkSnappyDB.put("carBeanList", dbListBean);
            }
            ParkSnappyDB.close();
        } catch (SnappydbException e) {
            // Unlike the other methods, this one prints the error. If seeding fails, the new empty
            // list is still returned even though the key was not stored.
            e.printStackTrace();
        }
        return carBeanList;
    }

    //地点查询历史数据
    public static List<PoiResultBean> getPoiResultlist(Context context) {
        List<PoiResultBean> poiResultBeanList = null;
        try {
            ParkSnappyDB = DBFactory.open(context, "ParkSnappyDB");
            if (ParkSnappyDB.exists("poiResultBean")) {
                DbListBean dbListBean = ParkSnappyDB.getObject("poiResultBean", DbListBean.class);
                poiResultBeanList = dbListBean.getPoiResultBeanList();
            } else {
                // The inner try means a failed seed still reaches close and returns the empty list
                // instead of null.
                try {
                    poiResultBeanList = new ArrayList<PoiResultBean>();
                    DbListBean dbListBean = new DbListBean();
                    dbListBean.setPoiResultBeanList(poiResultBeanList);
                    ParkSnappyDB.put("poiResultBean", dbListBean);
                } catch (SnappydbException e) {
                }
            }
            ParkSnappyDB.close();
        } catch (SnappydbException e) {
        }

        return poiResultBeanList;
    }

    public static boolean putPoiResultList(Context context, List<PoiResultBean> poiResultBeanList) {
        boolean f = false;
        try {
            ParkSnappyDB = DBFactory.open(context, "ParkSnappyDB");
            // The same rule as for cars applies: without a prior getPoiResultlist call the key is
            // missing and this returns false.
            if (ParkSnappyDB.exists("poiResultBean")) {
                DbListBean dbListBean = ParkSnappyDB.getObject("poiResultBean", DbListBean.class);
                dbListBean.setPoiResultBeanList(poiResultBeanList);
                ParkSnappyDB.put("poiResultBean", dbListBean);
                f = true;
            }
            ParkSnappyDB.close();
        } catch (SnappydbException e) {
        }
        return f;
    }

    //车牌历史记录
    public static boolean putHisCarBean(Context context, CarBean carBean) {
        boolean f = false;
        try {
            ParkSnappyDB = DBFactory.open(context, "ParkSnappyDB");
            // One object under a single key, replaced on every call, so only the latest car is
            // kept.
            ParkSnappyDB.put("CarBean", carBean);
            ParkSnappyDB.close();
            f = true;
        } catch (SnappydbException e) {
        }
        return f;
    }

    public static CarBean getHisCarBean(Context context) {
        CarBean carBean = null;
        try {
            ParkSnappyDB = DBFactory.open(context, "ParkSnappyDB");
            carBean = ParkSnappyDB.getObject("CarBean", CarBean.class);
            ParkSnappyDB.close();
        } catch (SnappydbException e) {
        }
        return carBean;
    }


    public static boolean deleteCarBean(Context context) {
        boolean f = false;
        try {
            ParkSnappyDB = DBFactory.open(context, "ParkSnappyDB");
            // The method returns false both when no car is stored and when the database fails.
            if (ParkSnappyDB.exists("CarBean")) {
                ParkSnappyDB.del("CarBean");
                f = true;
            }
            ParkSnappyDB.close();
        } catch (SnappydbException e) {
        }
        return f;
    }


    //初始化信息
    public static boolean putInitBean(Context context, InitBean initBean) {
        boolean f = false;
        try {
            ParkSnappyDB = DBFactory.open(context, "ParkSnappyDB");
            // Each call overwrites the previous InitBean.
            ParkSnappyDB.put("InitBean", initBean);
            ParkSnappyDB.close();
            f = true;
        } catch (SnappydbException e) {
        }
        return f;
    }

    public static InitBean getInitBean(Context context) {
        InitBean initBean = null;
        try {
            ParkSnappyDB = DBFactory.open(context, "ParkSnappyDB");
            initBean = ParkSnappyDB.getObject("InitBean", InitBean.class);
            ParkSnappyDB.close();
        } catch (SnappydbException e) {
        }
        return initBean;
    }

    /**
     * There is no return value, so a failed write is silent.
     */
    public static void putLicence(Context context, String licence) {
        try {
            ParkSnappyDB = DBFactory.open(context, "ParkSnappyDB");
            ParkSnappyDB.put("licence", licence);
            ParkSnappyDB.close();
        } catch (SnappydbException e) {
        }
    }

    public static String getLicence(Context context) {
        String licence = null;
        try {
            ParkSnappyDB = DBFactory.open(context, "ParkSnappyDB");

            // Without the exists check a missing key would throw. With it, a licence that was
            // never saved yields null.
            if (ParkSnappyDB.exists("licence")) {
                licence = ParkSnappyDB.get("licence");
            }
            ParkSnappyDB.close();
        } catch (SnappydbException e) {
        }
        return licence;
    }

    public static void saveAct(Context context, boolean flag) {
        try {
            ParkSnappyDB = DBFactory.open(context, "ParkSnappyDB");
            // The flag is stored boxed and read back with getBoolean in getIsAct.
            ParkSnappyDB.put("activity", Boolean.valueOf(flag));
            ParkSnappyDB.close();
        } catch (SnappydbException e) {
        }
    }

    public static boolean getIsAct(Context context) {
        boolean f = false;
        try {
            ParkSnappyDB = DBFactory.open(context, "ParkSnappyDB");

            // The method returns false both when the flag was never saved and on any database
            // error.
            if (ParkSnappyDB.exists("activity")) {
                f = ParkSnappyDB.getBoolean("activity");
            }
            ParkSnappyDB.close();
        } catch (SnappydbException e) {
        }
        return f;
    }

    //删除所有存储的值
    public static void deleteDB(Context context) {
        try {
            ParkSnappyDB = DBFactory.open(context, "ParkSnappyDB");
            // destroy removes the whole database, including every key. The next open starts empty,
            // and the list keys are seeded again by their get methods.
            ParkSnappyDB.destroy();
            ParkSnappyDB.close();
        } catch (SnappydbException e) {
        }

    }


}
