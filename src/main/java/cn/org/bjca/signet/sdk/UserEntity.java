/*
 * ResultParser.parse fills the three user fields from the userName, userPhoneNumber and
 * userIdCardNumber extras. A missing extra leaves its field null, and the common fields come from
 * the base class.
 */
package cn.org.bjca.signet.sdk;

/** Self-registration's result (1014): the registered user. */
public class UserEntity extends ResultEntity {
    private String userName;
    private String userPhoneNumber;
    private String userIdCardNumber;

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getUserPhoneNumber() { return userPhoneNumber; }
    public void setUserPhoneNumber(String userPhoneNumber) { this.userPhoneNumber = userPhoneNumber; }
    public String getUserIdCardNumber() { return userIdCardNumber; }
    public void setUserIdCardNumber(String userIdCardNumber) { this.userIdCardNumber = userIdCardNumber; }
}
