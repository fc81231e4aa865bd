package org.jkiss.dbeaver.model.auth;

/** Stand-in for the host platform's credentials provider: the host hands in the current session's access token. */
public interface SMCredentialsProvider {

    String getAccessToken();
}
