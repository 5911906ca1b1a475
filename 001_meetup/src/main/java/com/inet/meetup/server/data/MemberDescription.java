package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;

/**
 * Describes a member (user or group) of a team or channel in the team settings.
 */
@JsonData
public class MemberDescription {

    private String displayName;

    private boolean active;

    private MemberDescription() {
        // for json
    }

    /**
     * Creates a new member description.
     *
     * @param displayName display name of the user or group
     * @param active whether the member can use MeetUp
     */
    public MemberDescription( String displayName, boolean active ) {
        this.displayName = displayName;
        this.active = active;
    }

    /**
     * Returns whether the member can use MeetUp.
     *
     * @return true if active
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Sets whether the member can use MeetUp.
     *
     * @param active true if active
     */
    public void setActive( boolean active ) {
        this.active = active;
    }
}
