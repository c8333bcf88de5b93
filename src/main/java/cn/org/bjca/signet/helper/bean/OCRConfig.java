/*
 * Holds one int, ocrRetryTime, which reads 0 until it is set; the setter applies no range check.
 */
package cn.org.bjca.signet.helper.bean;

import java.io.Serializable;

public class OCRConfig implements Serializable {
    private int ocrRetryTime;

    public int getOcrRetryTime() { return ocrRetryTime; }
    public void setOcrRetryTime(int ocrRetryTime) { this.ocrRetryTime = ocrRetryTime; }
}
