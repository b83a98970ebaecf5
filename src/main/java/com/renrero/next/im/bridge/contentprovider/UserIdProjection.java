/*
 * Query column list holding the single user_id column.
 */
package com.renrero.next.im.bridge.contentprovider;

interface UserIdProjection {
    String[] PROJECTION = {"user_id"};
}
