/*
 * Hands two objects, cast to Message, to ChatFragment.MessageSorter.compareByCreatedAt; any other
 * type throws ClassCastException.
 */
package com.dorvenor.chatvideo.fragment;

import com.dorvenor.chatvideo.model.Message;

import java.util.Comparator;

public final class MessageComparator implements Comparator {

    @Override
    public final int compare(Object obj, Object obj2) {
        // Ordena los mensajes
        Message first = (Message) obj;
        Message second = (Message) obj2;
        return ChatFragment.MessageSorter.compareByCreatedAt(first, second);
    }
}
