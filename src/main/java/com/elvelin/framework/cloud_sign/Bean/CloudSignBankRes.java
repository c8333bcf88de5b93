/*
 * Response model whose Data is directly a list of Bank entries, with no wrapper object, each
 * pairing a BankCode with a BankName.
 */
package com.elvelin.framework.cloud_sign.Bean;

import com.elvelin.framework.http.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class CloudSignBankRes extends BaseResponse implements Serializable {

    public List<Bank> Data;

    public static class Bank implements Serializable {
        public String BankCode;
        public String BankName;
    }


}
