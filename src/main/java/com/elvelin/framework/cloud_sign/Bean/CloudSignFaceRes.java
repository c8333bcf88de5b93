/*
 * A BaseResponse carrying its payload as a CloudSignFaceResData.
 */
package com.elvelin.framework.cloud_sign.Bean;

import com.elvelin.framework.http.BaseResponse;

import java.io.Serializable;

public class CloudSignFaceRes extends BaseResponse implements Serializable {

    public CloudSignFaceResData Data;
}
