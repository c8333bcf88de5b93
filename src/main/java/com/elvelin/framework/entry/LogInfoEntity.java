/*
 * Plain public-field holder: apk_version is an int and logon_time a long, all other fields
 * Strings, so unset numbers read 0 and unset strings null.
 */
package com.elvelin.framework.entry;

/**
 * One usage-log row of the log-info database.
 */
public class LogInfoEntity {
    public String OrganID;
    public String mobile_model;
    public String sreen_size;
    public String imei;
    public int apk_version;
    public String os_version;
    public String network_type;
    public String service_providers_name;
    public String location;
    public String key;
    public String value;
    public String task_type;
    public String task_id;
    public long logon_time;
    public String time_zone;
    public String up_OrganID;
    public String brand;
    public String mac_address;
    public String android_id;
    public String simSerialNumber;
    public String page;
}
