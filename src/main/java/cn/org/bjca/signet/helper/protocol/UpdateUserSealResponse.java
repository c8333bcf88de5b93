/*
 * Has no fields of its own; only the inherited errCode and errMsg.
 */
package cn.org.bjca.signet.helper.protocol;

import java.io.Serializable;

public class UpdateUserSealResponse extends MSSPResponseBase implements Serializable {

}
