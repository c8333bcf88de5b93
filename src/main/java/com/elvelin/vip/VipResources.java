package com.elvelin.vip;

import com.elvelin.vip.logistics.R;

/**
 * The attribute arrays of the app's own views, as declared in res/values/attrs.xml.
 */
public class VipResources {

    public static class Styleable {
        /** ratio (float), width (dimension) */
        public static final int[] RatioImageView = R.styleable.RatioImageView;
        /** dotable (boolean) */
        public static final int[] NumIputKeyBoard = R.styleable.NumIputKeyBoard;
    }
}
