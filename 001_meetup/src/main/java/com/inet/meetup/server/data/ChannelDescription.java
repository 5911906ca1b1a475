package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;

/**
 * Contains the basic metadata of a channel.
 */
@JsonData
public class ChannelDescription {

    private GUID id;

    private String displayName;

    private String description;

    /**
     * True when not every team member is also a member of this channel.
     */
    private boolean limited;

    private boolean dmChannel;

    private boolean orphaned;

    /**
     * All flags are fixed at construction and there are no setters, so a changed state needs a new
     * object.
     */
    private boolean unread;

    /**
     * Describes a channel.
     *
     * @param id ID of the channel
     * @param displayName display name of the channel
     * @param description description of the channel
     * @param limited a limited channel has not all team members as members
     * @param dmChannel true if it is a direct message channel
     * @param orphaned true if there are no members
     * @param unread true if the channel has unread messages
     */
    public ChannelDescription( GUID id, String displayName, String description, boolean limited, boolean dmChannel, boolean orphaned,
                               boolean unread ) {
        this.id = id;
        this.displayName = displayName;
        this.description = description;
        this.limited = limited;
        this.dmChannel = dmChannel;
        this.orphaned = orphaned;
        this.unread = unread;
    }

}
