/*
 * Holds six private profile fields; each has a setter but only Openid has a getter, so the others
 * can be read back only through serialization or reflection.
 */
package com.elvelin.framework.entry;

import java.io.Serializable;

/**
 * The QQ profile of a third-party sign-in, handed on to registration.
 */
public class QQUserEntity implements Serializable {
    /**
     * A fixed serialVersionUID keeps saved or passed instances readable after compatible changes
     * to the class.
     */
    private static final long serialVersionUID = 1L;

    private String City;
    private String Headimgurl;
    private String Nickname;
    private String Openid;
    private String Province;
    private String Sex;


    public void setCity(String city) {
        City = city;
    }

    public void setHeadimgurl(String headimgurl) {
        Headimgurl = headimgurl;
    }

    public void setNickname(String nickname) {
        Nickname = nickname;
    }

    public String getOpenid() {
        return Openid;
    }

    public void setOpenid(String openid) {
        Openid = openid;
    }

    public void setProvince(String province) {
        Province = province;
    }

    public void setSex(String sex) {
        Sex = sex;
    }
}
