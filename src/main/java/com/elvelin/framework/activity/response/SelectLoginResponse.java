/*
 * Holds the login reply: a token, an account state code and a list of organisations, with two
 * helpers that read the state.
 */
package com.elvelin.framework.activity.response;

import com.elvelin.framework.entry.SelectLoginEntity;
import com.elvelin.framework.http.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class SelectLoginResponse extends BaseResponse implements Serializable {

	public SelectLogin Data;

	public static class SelectLogin implements Serializable {

        public final static String [] STATE_MSGS = {"停用", "正常", "注册未提交审核", "审核中", "审核不通过"};

        public String Token;
        public int State;


        public List<SelectLoginEntity> ListOrgan;

        private int stateMsg;

        public boolean isNormal() {
            // State 1 matches the 正常 entry of STATE_MSGS.
            return this.State == 1;
        }

        public String getStateMsg(){
            // Prefixes 账户 to the entry at index State. A value outside 0 to 4, such as 5 or -1,
            // gives 账户状态未知.
            return "账户" + (State >= 0 && State < STATE_MSGS.length ? STATE_MSGS[State] : "状态未知");
        }

    }

}
