package com.dradalix.ebook;

/**
 * Callbacks from the password screen: whether a password is set, and whether the user got through.
 */
public interface ToggleListener {

    void onPasswordSet(boolean passwordSet);

    void onVerified(boolean unlocked);
}
