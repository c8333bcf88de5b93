/*
 * Plain holder for applicant form data: name, id, phone, bank and card, bank province and city,
 * enterprise name, org code, type with its typeName, and an isSlave flag. It has no logic.
 */
package com.elvelin.framework.cloud_sign.Bean;

import java.io.Serializable;

public class UserApplicationInfo implements Serializable {

    public boolean isSlave;

    public String name;// 姓名
    public String id;
    public String phone;//手机号码
    public String bank;//银行名称
    public String bankCard;// 银行卡号
    public String type;
    public String typeName;
    public String bankProvince;// 所在地 省
    public String bankCity;// 所在地 市
    public String enterpriseName;// 单位名称
    public String orgCode;
}
