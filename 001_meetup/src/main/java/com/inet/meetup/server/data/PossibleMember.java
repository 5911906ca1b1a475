package com.inet.meetup.server.data;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;

/**
 * Defines possible members (users and groups) which can be added or removed to an existing team or channel.
 */
@JsonData
public class PossibleMember {

    private boolean user;

    private GUID value;

    private String label;

    private String icon;

    private boolean header;

    /**
     * Creates a new PossibleMember object
     *
     * @param user if true the member is a user otherwise it is a group
     * @param id GUID of the user or the group
     * @param displayName user or group name
     */
    public PossibleMember( boolean user, GUID id, String displayName ) {
        this.user = user;
        this.value = id;
        this.label = displayName;
        // A null id, as used for headers, leaves icon null.
        if( id != null ) {
            if( user ) {
                // Users and groups get different icon URLs. A user gives "../images/user/"
                // followed by the id.
                this.icon = "../images/user/" + id.toString();
            } else {
                // A group gives a query string that passes the id as groupid.
                this.icon = "?method=meetup.groupicon&groupid=" + id.toString();
            }
        }
    }

    /**
     * Creates a new header entry
     *
     * @param title the title of the header
     * @return new header object
     */
    public static PossibleMember createHeader( String title ) {
        // user is false and id is null, so a header has no value and no icon.
        PossibleMember header = new PossibleMember( false, null, title );
        // Set after construction, because the constructor always leaves header false.
        header.header = true;
        return header;
    }
}
