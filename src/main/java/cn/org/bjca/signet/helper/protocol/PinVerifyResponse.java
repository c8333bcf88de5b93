/*
 * Adds nothing to MSSPResponseBase; only errCode and errMsg are available.
 */
package cn.org.bjca.signet.helper.protocol;

import java.io.Serializable;

public class PinVerifyResponse extends MSSPResponseBase implements Serializable {

}
