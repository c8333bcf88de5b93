/*
 * Serializable pair of account and date string, one row of the login record table.
 */
package com.elvelin.framework.login.entity;

import java.io.Serializable;

public class LoginRecordEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public String account;
    public String dateStr;
}
