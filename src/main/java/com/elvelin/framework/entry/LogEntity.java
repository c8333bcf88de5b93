/*
 * Plain holder of twelve public String fields; the date and the debug flag are text too, so each
 * unset field reads as null.
 */
package com.elvelin.framework.entry;

/**
 * One crash report row of log.db.
 */
public class LogEntity {
    public String user_id;
    public String name;
    public String code;
    public String manufacturer;
    public String brand;
    public String model;
    public String createdate;
    public String isdebug;
    public String system_version;
    public String apptype;
    public String text;
    public String cpu;
}
