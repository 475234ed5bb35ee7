/*
 * Event names accepted from incoming messages; ImClient.onMessage matches them exactly through
 * valueOf.
 */
package com.valnorix.higirl.im.client;

public enum PushType {

    connectPush, connectFailPush,
    kickoutPush, changeUserNewPush,
    sendSyncPush, receiveSyncPush,
    unreadmsgPush, sysmsgPush;

}
