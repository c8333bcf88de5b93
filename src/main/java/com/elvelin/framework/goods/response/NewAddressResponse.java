package com.elvelin.framework.goods.response;

import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.pickshopping.entity.AddressEntity;

import java.util.List;

/**
 * Reply of the SOAP getuser_address action: the user's delivery addresses.
 */
public class NewAddressResponse extends BaseResponse {
    public List<AddressEntity> Data;
}
