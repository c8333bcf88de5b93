/*
 * Feedback request body holding text content, a contact and a list of image URLs.
 * HttpDataSource.advice sends it as JSON, with the field names as keys.
 */
package com.elvelin.framework.repository.bean.request;

import java.io.Serializable;
import java.util.List;

public class AdviceRequest implements Serializable {
    public String content;
    public String linkman;
    public List<imgUrl> imgurllist;

    public AdviceRequest(String content, String linkman, List<imgUrl> imgurllist) {
        this.content = content;
        this.linkman = linkman;
        this.imgurllist = imgurllist;
    }

    /**
     * Wraps each URL so the list serializes as objects with an imgurl key.
     */
    public static class imgUrl implements Serializable {
        public String imgurl;

        public imgUrl(String imgurl) {
            this.imgurl = imgurl;
        }
    }
}
