/*
 * Plain data holder for the startup parameters returned by the init call, plus an optional nested
 * unfinished order. It has no logic: each field is written through its setter and read back
 * through its getter, and toString prints every field on one line for logging. Until a setter
 * runs, booleans read false, ints read 0, and the strings and nested bean read null, so callers
 * cannot tell an unset value from a real false or zero.
 */
package com.fenvalix.park.bean;

public class InitBean {

    /**
     * Kept with its exact spelling because the getter and setter names are built from it.
     */
    private boolean ACTIVITY_SWITH;
    private int DEFAULT_PARK_TIME;
    private String DOWNLOAD_URL;
    private boolean DYN_TIME_SWITCH;
    private boolean MONEY_SWITCH;
    private boolean NEED_LOGIN;
    /**
     * Unlike the other switch-like fields this is an int, so callers compare numbers rather than
     * test a flag.
     */
    private int NEED_UPDATE;
    private String NEW_VERSION;
    private String UPDATE_CONTENT;
    /**
     * Stored independently of unFinishOrderBean; nothing here keeps the flag and the nested bean
     * consistent with each other.
     */
    private boolean has_unfinish;
    private int cars_count;
    private boolean INVOICE_SWITCH;


    /**
     * May stay null even when has_unfinish is true, since the two are set separately.
     */
    private UnFinishOrderBean unFinishOrderBean;

    public boolean isINVOICE_SWITCH() {
        return INVOICE_SWITCH;
    }

    public void setINVOICE_SWITCH(boolean INVOICE_SWITCH) {
        this.INVOICE_SWITCH = INVOICE_SWITCH;
    }

    public int getCars_count() {
        return cars_count;
    }

    public void setCars_count(int cars_count) {
        this.cars_count = cars_count;
    }

    public UnFinishOrderBean getUnFinishOrderBean() {
        return unFinishOrderBean;
    }

    public void setUnFinishOrderBean(UnFinishOrderBean unFinishOrderBean) {
        this.unFinishOrderBean = unFinishOrderBean;
    }

    public boolean isHas_unfinish() {
        return has_unfinish;
    }

    public void setHas_unfinish(boolean has_unfinish) {
        this.has_unfinish = has_unfinish;
    }

    public boolean isACTIVITY_SWITH() {
        return ACTIVITY_SWITH;
    }

    public void setACTIVITY_SWITH(boolean ACTIVITY_SWITH) {
        this.ACTIVITY_SWITH = ACTIVITY_SWITH;
    }

    public int getDEFAULT_PARK_TIME() {
        return DEFAULT_PARK_TIME;
    }

    public void setDEFAULT_PARK_TIME(int DEFAULT_PARK_TIME) {
        this.DEFAULT_PARK_TIME = DEFAULT_PARK_TIME;
    }

    public String getDOWNLOAD_URL() {
        return DOWNLOAD_URL;
    }

    public void setDOWNLOAD_URL(String DOWNLOAD_URL) {
        this.DOWNLOAD_URL = DOWNLOAD_URL;
    }

    public boolean isDYN_TIME_SWITCH() {
        return DYN_TIME_SWITCH;
    }

    public void setDYN_TIME_SWITCH(boolean DYN_TIME_SWITCH) {
        this.DYN_TIME_SWITCH = DYN_TIME_SWITCH;
    }

    public boolean isMONEY_SWITCH() {
        return MONEY_SWITCH;
    }

    public void setMONEY_SWITCH(boolean MONEY_SWITCH) {
        this.MONEY_SWITCH = MONEY_SWITCH;
    }

    public boolean isNEED_LOGIN() {
        return NEED_LOGIN;
    }

    public void setNEED_LOGIN(boolean NEED_LOGIN) {
        this.NEED_LOGIN = NEED_LOGIN;
    }

    public int getNEED_UPDATE() {
        return NEED_UPDATE;
    }

    public void setNEED_UPDATE(int NEED_UPDATE) {
        this.NEED_UPDATE = NEED_UPDATE;
    }

    public String getNEW_VERSION() {
        return NEW_VERSION;
    }

    public void setNEW_VERSION(String NEW_VERSION) {
        this.NEW_VERSION = NEW_VERSION;
    }

    public String getUPDATE_CONTENT() {
        return UPDATE_CONTENT;
    }

    public void setUPDATE_CONTENT(String UPDATE_CONTENT) {
        this.UPDATE_CONTENT = UPDATE_CONTENT;
    }

    /**
     * A null string or nested bean prints as the text null, and the nested bean is rendered
     * through its own toString.
     */
    @Override
    public String toString() {
        return "InitBean{" +
                "ACTIVITY_SWITH=" + ACTIVITY_SWITH +
                ", DEFAULT_PARK_TIME=" + DEFAULT_PARK_TIME +
                ", DOWNLOAD_URL='" + DOWNLOAD_URL + '\'' +
                ", DYN_TIME_SWITCH=" + DYN_TIME_SWITCH +
                ", MONEY_SWITCH=" + MONEY_SWITCH +
                ", NEED_LOGIN=" + NEED_LOGIN +
                ", NEED_UPDATE=" + NEED_UPDATE +
                ", NEW_VERSION='" + NEW_VERSION + '\'' +
                ", UPDATE_CONTENT='" + UPDATE_CONTENT + '\'' +
                ", has_unfinish=" + has_unfinish +
                ", cars_count=" + cars_count +
                ", INVOICE_SWITCH=" + INVOICE_SWITCH +
                ", unFinishOrderBean=" + unFinishOrderBean +
                '}';
    }

}
