/* Stand-in for the Sina Weibo SDK's AuthInfo (the app key settings of a sign-in): the app only declares a
 * field of this type. */
package com.sina.weibo.sdk.auth;

public class AuthInfo {
}
