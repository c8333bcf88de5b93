/* Stand-in for the CIM push protocol's ReplyBody: the server's reply to a client request (none arrives
 * without a push server). */
package com.farsunset.cim.nio.mutual;

public class ReplyBody {
}
