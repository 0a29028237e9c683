/*
 * Holds shared string constants: the broadcast actions that MyGcmListenerService sends to trigger
 * view reloads, plus two registration status names.
 */
package org.daltefen.gcm;

public class QuickstartPreferences {
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String RELOAD = "reloadmainview";
    public static final String RELOADGV="reloadgameview";
    public static final String RELOADFRIENDS="reloadfriendview";
}
