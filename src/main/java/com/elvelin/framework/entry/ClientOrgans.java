/*
 * Serializable grouping of one client's ID and name with that client's list of SelectLoginEntity
 * organ records, all set by the constructor.
 */
package com.elvelin.framework.entry;

import java.io.Serializable;
import java.util.List;

public class ClientOrgans implements Serializable {
    public String ClientID;
    public String ClientName;
    public List<SelectLoginEntity> organs;

    public ClientOrgans(String clientId, String clientName, List<SelectLoginEntity> organs) {
        super();
        this.ClientID = clientId;
        this.ClientName = clientName;
        this.organs = organs;
    }
}
