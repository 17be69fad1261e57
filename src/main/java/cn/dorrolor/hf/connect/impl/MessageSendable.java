/*
 * Sends a SyncMessage as JSON tagged with SyncMessage.TAG, on "/dida/data/message" in place of the
 * JSON path.
 */
package cn.dorrolor.hf.connect.impl;

import cn.dorrolor.hf.connect.modals.SyncMessage;

public class MessageSendable extends JsonSendable {
    public MessageSendable(SyncMessage data) {
        super(SyncMessage.TAG, data);
    }

    @Override
    public String getPath() {
        return "/dida/data/message";
    }
}
