package com.elvelin.framework.pickshopping.response;

import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.myshop.entity.NewOrderDetailEntity;

import java.util.List;

/**
 * A reply whose Data is a list of orders' details (the order lists and the goods screen read it).
 */
public class SubmitOrderAdressResponse extends BaseResponse {
	public List<NewOrderDetailEntity> Data;
}
