/*
 * Persists UI settings sent by a client, storing them under the current user's account id through
 * MeetUpManager.saveUISettings. handle casts the payload and delegates to saveSettings, and
 * nothing is sent back.
 */
package com.inet.meetup.server.event;

import com.inet.http.websocket.WebSocketEvent;
import com.inet.http.websocket.WebSocketEventHandler;
import com.inet.http.websocket.WebsocketConnection;
import com.inet.meetup.api.MeetUpManager;
import com.inet.meetup.api.model.UISettings;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;

/**
 * Save UISettings
 *
 */
public class SaveUISettingsEvent extends WebSocketEvent<UISettings>
{

    /**
     * Saves the UI settings of the current user.
     */
    public void saveSettings( WebSocketEventHandler handler, WebsocketConnection connection, UISettings data ) throws IOException
    {
        // The settings are keyed by the current account id, not by connection. The handler and
        // connection arguments are unused.
        MeetUpManager.getInstance().saveUISettings( UserManager.getInstance().getCurrentUserAccountID(), data );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getEventName()
    {
        return "meetup.saveuisettings";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handle( WebSocketEventHandler eventHandler, WebsocketConnection connection, Object data ) throws IOException
    {
        // A payload that is not a UISettings object makes this cast throw ClassCastException, and
        // nothing is saved.
        saveSettings( eventHandler, connection, (UISettings)data );
    }
}
