/*
 * Adds no fields; callers read only the inherited errCode and errMsg.
 */
package cn.org.bjca.signet.helper.protocol;

import java.io.Serializable;

public class ReportBugResponse extends MSSPResponseBase implements Serializable {

}
