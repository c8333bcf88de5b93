/*
 * Serializable client and organ IDs with names, grouped per client by ClientOrgans.
 */
package com.elvelin.framework.entry;

import java.io.Serializable;

public class SelectLoginEntity implements Serializable {
    public String ClientID;
    public String ClientName;
    public String OrganID;
    public String OrganName;
}
