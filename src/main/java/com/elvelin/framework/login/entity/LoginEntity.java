/*
 * Serializable holder for a single numeric id, kept in a public field.
 */
package com.elvelin.framework.login.entity;

import java.io.Serializable;

public class LoginEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
}
