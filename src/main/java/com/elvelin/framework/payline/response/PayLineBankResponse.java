package com.elvelin.framework.payline.response;

import com.elvelin.framework.http.BaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of GetBankList: the banks an offline payment can be made from.
 */
public class PayLineBankResponse extends BaseResponse {
    public List<PayLineEntity> Data;

    public static class PayLineEntity implements Serializable {
        public String PaymentBank;
        public String PaymentBankKey;
    }
}
