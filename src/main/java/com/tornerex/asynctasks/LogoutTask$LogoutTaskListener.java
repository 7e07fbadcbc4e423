/*
 * Callback that LogoutTask invokes on the main thread once logout has finished.
 */
package com.tornerex.asynctasks;

public interface LogoutTask$LogoutTaskListener {
    public void onLoggedOut();
}
