package com.renrero.next.data;

/**
 * Stand-in for the statistics of what a user does with a feed post (the analytics service is not
 * rebuilt here): the rows of a post share one.
 */
public final class PostInteract {
}
