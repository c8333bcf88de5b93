/* Stand-in for the CIM push protocol's Message: a pushed message (none arrives without a push server). */
package com.farsunset.cim.nio.mutual;

public class Message {
}
