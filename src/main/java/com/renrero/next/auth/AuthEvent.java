package com.renrero.next.auth;

/**
 * What happened to the account's sign-in, for AuthChecker.handleEvent.
 */
public enum AuthEvent {
    logout
}
