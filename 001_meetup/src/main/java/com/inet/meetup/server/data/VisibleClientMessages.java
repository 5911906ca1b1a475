package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;

import java.util.List;
import java.util.Map;

/**
 * Contains the visible messages as JSON.
 */
@JsonData
public class VisibleClientMessages {

    private List<MessageDescription> changedMessages;

    /**
     * Holds every visible id. changedMessages holds only messages modified since the last request,
     * so it can be shorter.
     */
    private List<GUID> visibleMessageIds;

    /**
     * When false, the returned range does not reach the channel's first message.
     * returnedLastMessage works the same for the last message.
     */
    private boolean returnedFirstMessage;

    private boolean returnedLastMessage;

    /**
     * Maps mention ids to display names, both as Strings.
     */
    private Map<String, String> mentionsMap;

    /**
     * Create a new all message data for JSON conversion.
     *
     * @param visibleMessageIds all visible message ids
     * @param changedMessages all messages which has been modified since the last request
     * @param returnedFirstMessage true = this request contains and returns also the first message
     * @param returnedLastMessage true = this request contains and returns also the last message
     * @param mentionsMap map of all mentions, contains id and displayname
     */
    public VisibleClientMessages( List<GUID> visibleMessageIds, List<MessageDescription> changedMessages, boolean returnedFirstMessage,
                                  boolean returnedLastMessage, Map<String, String> mentionsMap ) {
        this.visibleMessageIds = visibleMessageIds;
        this.changedMessages = changedMessages;
        this.returnedFirstMessage = returnedFirstMessage;
        this.returnedLastMessage = returnedLastMessage;
        this.mentionsMap = mentionsMap;
    }

}
