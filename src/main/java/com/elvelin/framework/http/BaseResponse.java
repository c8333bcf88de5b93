/*
 * Base for response classes, holding Code and Message; a response counts as successful when Code
 * equals "0000".
 */
package com.elvelin.framework.http;

import java.io.Serializable;

public class BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

	//请求成功
	public static String CODE_SUCCESS = "0000";

    /**
     * 请求返回码
     */
    public String Code;
    /**
     * 错误消息
     */
    public String Message;


    /**
     * Calling equals on the constant makes a null Code return false instead of throwing.
     */
    public boolean isSuccess(){
        return CODE_SUCCESS.equals(Code);
    }

  
}
