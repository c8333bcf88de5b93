/*
 * Plain result model, not a BaseResponse, that adds two checks on state.
 */
package com.elvelin.framework.cloud_sign.Bean;

import java.io.Serializable;

public class CloudSignFaceResData implements Serializable {

    public String msg;
    public String msspid;
    public String regist;
    public boolean result;
    public String state;

    /**
     * Activated needs state "1" and a non-empty msspid. State "1" with a null or empty msspid
     * counts as neither activated nor activating.
     */
    public boolean isActivated(){return "1".equals(state) && msspid != null && msspid.length() > 0;}
    public boolean isActivating(){return "0".equals(state);}
}
