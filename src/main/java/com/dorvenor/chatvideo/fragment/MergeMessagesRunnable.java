/*
 * Applies a merged room history on the UI thread. It replaces the fragment's message list,
 * refreshes the whole adapter and scrolls to the last message.
 */
package com.dorvenor.chatvideo.fragment;

import com.dorvenor.chatvideo.model.Message;

import java.util.List;

class MergeMessagesRunnable implements Runnable {
    private final RoomMessagesCallback callback;
    private final List<Message> mergedList;

    public MergeMessagesRunnable(RoomMessagesCallback callback, List<Message> mergedList) {
        this.callback = callback;
        this.mergedList = mergedList;
    }

    @Override
    public void run() {
        callback.fragment.messagesList.clear();
        callback.fragment.messagesList.addAll(mergedList);
        // A full refresh is used because the list's contents are replaced all at once.
        callback.fragment.messagesAdapter.notifyDataSetChanged();

        // Desplázate hasta el final de la lista
        int lastItemPosition = callback.fragment.messagesList.size() - 1;
        callback.fragment.messagesRecyclerView.scrollToPosition(lastItemPosition);
    }
}
