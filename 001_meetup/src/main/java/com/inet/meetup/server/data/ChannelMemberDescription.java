package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;

/**
 * Defines a channel member
 */
@JsonData
public class ChannelMemberDescription {

    private GUID id;

    /**
     * status and customStatus have no getters. Only id is read back, through getId.
     */
    private String status;

    private String customStatus;

    /**
     * Creates a new ChannelMemberDescription object.
     *
     * @param id ID of the channel member.
     * @param status status of the channel member
     * @param customStatus custom status of the channel member
     */
    public ChannelMemberDescription( GUID id, String status, String customStatus ) {
        this.id = id;
        this.status = status;
        this.customStatus = customStatus;
    }

    /**
     * Returns the ID of the channel member.
     *
     * @return GUID of the channel member
     */
    public GUID getId() {
        return id;
    }

}
