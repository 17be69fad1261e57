/*
 * A JSON model that pairs a path with an ordered array of message strings, sent through
 * MessageSendable, with getters and setters for each field.
 */
package cn.dorrolor.hf.connect.modals;

import java.io.Serializable;

/**
 * Json使用实体传送，请保证实体中的参数都有getter和setter方法
 *
 */
public class SyncMessage implements Serializable {
    private static final long serialVersionUID = 2459046765986995618L;
    /**
     * The simple class name "SyncMessage", which MessageSendable uses as its tag.
     */
    public static final String TAG = SyncMessage.class.getSimpleName();
    private String path = "";
    private String[] messages;

    public SyncMessage() {

    }
    public SyncMessage(String path, String... messages) {
        this.path = path;
        this.messages = messages;
    }

    public String getPath() {
        return path;
    }

    /**
     * Null when messages is null or the index is past the end; for example, with ("p", "a", "b"),
     * index 1 gives "b" and index 2 gives null.
     */
    public String getMessagetAt(int index) {
        return (null != messages && index < messages.length) ? messages[index] : null;
    }

    public String getMessage() {
        return getMessagetAt(0);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String[] getMessages() {
        return messages;
    }

    public void setMessages(String[] messages) {
        this.messages = messages;
    }
}
