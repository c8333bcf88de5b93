/*
 * Serializable seal entry whose imageID and name have getters only; no method in this class
 * assigns them.
 */
package cn.org.bjca.signet.helper.bean;

import java.io.Serializable;

public class EnterpriseSeal implements Serializable {
    private String imageID;
    private String name;

    public String getImageID() { return imageID; }
    public String getName() { return name; }
}
