/*
 * Holds one string, encPin, with a plain getter and setter and no checks.
 */
package cn.org.bjca.signet.helper.params;

import java.io.Serializable;

public class CertParamRSA implements Serializable {
    private String encPin;

    public String getEncPin() { return encPin; }
    public void setEncPin(String encPin) { this.encPin = encPin; }
}
