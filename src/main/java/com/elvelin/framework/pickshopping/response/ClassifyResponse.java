package com.elvelin.framework.pickshopping.response;

import com.elvelin.framework.http.BaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * A reply listing goods classifications; the tab screen receives the list as its "list" extra.
 */
public class ClassifyResponse extends BaseResponse {
	public List<ClassifyEntity> Data;

	public static class ClassifyEntity implements Serializable {
	}
}
