package com.elvelin.framework.entry;

/**
 * A row of the cash-record list (MySelfDetailAdapter): type and its text, amount, time, state and
 * order number; datetype is the month the list is grouped by.
 */
public class MySelfDetailEntity {
    public String type;
    public String typetxt;
    public String txt;
    public String money;
    public long ctime;
    public String statetxt;
    public String order_no;
    public String datetype;

    public String getDatetype() {
        return datetype;
    }
}
