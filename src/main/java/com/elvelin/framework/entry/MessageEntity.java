package com.elvelin.framework.entry;

/**
 * A message of the message list (MyMessageAdapter): its text.
 */
public class MessageEntity {
    public String Content;

    public String getContent() {
        return Content;
    }
}
