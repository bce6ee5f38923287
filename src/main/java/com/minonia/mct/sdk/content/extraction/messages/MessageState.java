package com.minonia.mct.sdk.content.extraction.messages;

/**
 * MessageState is a value object which represents the state of a message
 * in the client database, made up of its client db id and its server id.
 */
public class MessageState {
    private String clientId;
    private String serverId;
    
    /**
     * serverId may be null. removeState matches a null server id with IS NULL.
     */
    public MessageState(String clientId, String serverId) {
        this.clientId = clientId;
        this.serverId = serverId;
    }
    
    public final String getClientId() {
        return clientId;
    }
    
    public final String getServerId() {
        return serverId;
    }
}
