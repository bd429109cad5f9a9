/*
 * Root object that SessionManager serializes; it wraps one user preference.
 */
package com.zaldatec.unicages.session;

public class SessionPreference {

    public UserPreference user = new UserPreference();
}
