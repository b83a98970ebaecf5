package com.vk.im.engine.models;

/**
 * The numbers of new items of the user's account: friend requests, messages, notifications ...
 */
public final class AccountCounters {
    public int friends;
    public int messages;
    public int photos;
    public int videos;
    public int notes;
    public int gifts;
    public int events;
    public int groups;
    public int notifications;
    public int sdk;
    public int appRequests;
}
