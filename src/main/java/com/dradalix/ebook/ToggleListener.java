package com.dradalix.ebook;

/**
 * Callbacks that switch a component's visibility and its busy state.
 */
public interface ToggleListener {

    void setVisible(boolean visible);

    void setBusy(boolean visible);
}
