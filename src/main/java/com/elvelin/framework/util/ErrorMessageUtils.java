/*
 * Turns a request error into user-facing Chinese text: one fixed message for Gson or text parse
 * errors, another for connection failures, and otherwise the error's own message.
 */
package com.elvelin.framework.util;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.text.ParseException;

public class ErrorMessageUtils {

    /**
     * error must be non-null; a null getMessage() is appended as the text null.
     */
    public static String getErrorMessage(Throwable error) {
        StringBuilder errorMessage = new StringBuilder();
        if (isParseError(error)) {
            errorMessage.append("数据解析错误");
        } else if (error instanceof ConnectException) {
            errorMessage.append("连接服务器失败，请检查您的网络连接");
        } else {
            errorMessage.append(error.getMessage());
        }
        return errorMessage.toString();
    }

    public static boolean isParseError(Throwable error) {
        return (error instanceof JsonParseException || error instanceof ParseException);
    }
}
