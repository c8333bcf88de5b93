/*
 * Serializable holder for two strings, name and cardNum, each with a plain getter and setter and
 * no checks.
 */
package cn.org.bjca.signet.helper.bean;

import java.io.Serializable;

public class OCRCardInfoBean implements Serializable {
    private String name;
    private String cardNum;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCardNum() { return cardNum; }
    public void setCardNum(String cardNum) { this.cardNum = cardNum; }
}
