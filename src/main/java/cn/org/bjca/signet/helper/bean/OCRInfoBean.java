/*
 * Extends ResultEntity with three strings, ocrName, ocrCardNumber and ocrRequestId, each with a
 * plain getter and setter.
 */
package cn.org.bjca.signet.helper.bean;

import cn.org.bjca.signet.sdk.ResultEntity;

/** The ID card read (1015): name, number and the request id of the pictures. */
public class OCRInfoBean extends ResultEntity {
    private String ocrName;
    private String ocrCardNumber;
    /**
     * Stays null until setOcrRequestId is called; nothing here derives it from the name or the
     * card number.
     */
    private String ocrRequestId;

    public String getOcrName() { return ocrName; }
    public void setOcrName(String ocrName) { this.ocrName = ocrName; }
    public String getOcrCardNumber() { return ocrCardNumber; }
    public void setOcrCardNumber(String ocrCardNumber) { this.ocrCardNumber = ocrCardNumber; }
    public String getOcrRequestId() { return ocrRequestId; }
    public void setOcrRequestId(String ocrRequestId) { this.ocrRequestId = ocrRequestId; }
}
