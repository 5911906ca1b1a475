package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;

/**
 * Request sent by the client when the user mention someone or something.
 */
@JsonData
public class MentionsRequest {

    /**
     * All fields come only from the request JSON. Each one is null when omitted.
     */
    private GUID channelId;

    private String phrase;

    /**
     * A plain String, not a GUID like channelId.
     */
    private String clientId;

    private MentionsRequest() {
        // for json
    }

    /**
     * Gets the channel ID of the channel where the mention has occurred.
     *
     * @return GUID of the channel
     */
    public GUID getChannelId() {
        return channelId;
    }

    /**
     * Gets the phrase to search for
     *
     * @return String phrase
     */
    public String getPhrase() {
        return phrase;
    }

    /**
     * Gets the client ID
     *
     * @return String client ID
     */
    public String getClientId() {
        return clientId;
    }
}
