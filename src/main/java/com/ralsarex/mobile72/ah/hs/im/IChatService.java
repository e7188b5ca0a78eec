package com.ralsarex.mobile72.ah.hs.im;

import android.os.RemoteException;

/**
 * 聊天服务的接口（SchoolApp.getChatService()）。
 */
public interface IChatService {

    /**
     * Connects to the chat server as the current account with its work-group token (im_token)
     * and stays connected (heartbeats, reconnects) until another login. userName and userType are
     * what the callers know of the user; the server tells who the token is.
     */
    void login(String token, String userName, int userType) throws RemoteException;

    /**
     * Sends a text to a contact (chatType 0) or a work group (chatType 1) and stores it in the
     * current account's conversation; it is stored as failed when there is no connection.
     */
    void sendMessage(long buddyId, int chatType, String text) throws RemoteException;
}
