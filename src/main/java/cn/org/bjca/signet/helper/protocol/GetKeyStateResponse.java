/*
 * Adds state and lockTime to the inherited error pair; both are strings, so lockTime is not parsed
 * into a number or a date here.
 */
package cn.org.bjca.signet.helper.protocol;

import java.io.Serializable;

public class GetKeyStateResponse extends MSSPResponseBase implements Serializable {
    private String state;
    private String lockTime;

    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getLockTime() { return lockTime; }
    public void setLockTime(String lockTime) { this.lockTime = lockTime; }
}
