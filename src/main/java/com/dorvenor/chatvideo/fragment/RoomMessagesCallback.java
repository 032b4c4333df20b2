/*
 * Handles the room-history reply requested by getMessagesRoom. A successful body is reversed,
 * messages from senders found in UsuarioBloqueadoRepository are dropped, and the ViewModel's
 * private messages are appended. The result is sorted by createdAt off the UI thread, and
 * MergeMessagesRunnable then swaps it into the fragment. Failures and error statuses only show a
 * network-error toast while the fragment has a context.
 */
package com.dorvenor.chatvideo.fragment;

import android.widget.Toast;

import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.model.Message;
import com.dorvenor.chatvideo.repository.UsuarioBloqueadoRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RoomMessagesCallback implements Callback<List<Message>> {
    final ChatFragment fragment;

    RoomMessagesCallback(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Call<List<Message>> call, Response<List<Message>> response) {
        if (response.isSuccessful()) {
            List<Message> messages = response.body();
            // Collections.sort is stable, so after this reversal, messages with equal createdAt
            // end up in the reverse of the server's order.
            Collections.reverse(messages);
            List<Message> mergedList = new ArrayList<>();

            // Filtering and sorting run on a single background thread, which ends after this one
            // task, and the result is posted back to the UI thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> buildMergedMessages(messages, mergedList));
            executor.shutdown();
        } else if (fragment.getContext() != null) {
            Toast.makeText(fragment.getContext(), fragment.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(Call<List<Message>> call, Throwable t) {
        if (fragment.getContext() != null) {
            Toast.makeText(fragment.getContext(), fragment.getString(R.string.network_error) + ": " + t.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Orders by ascending createdAt using its compareTo. ChatFragment.MessageSorter uses it too.
     */
    static int compareMessagesByCreatedAt(Message obj1, Message obj2) {
        return obj1.getCreatedAt().compareTo(obj2.getCreatedAt());
    }

    private void buildMergedMessages(List<Message> messages, List<Message> mergedList) {
        UsuarioBloqueadoRepository usuarioBloqueadoRepository = new UsuarioBloqueadoRepository();
        for (Message message : messages) {

            // Only room messages are checked against the block list. Private messages are added
            // afterwards without this check.
            if(usuarioBloqueadoRepository.getUsuarioBloqueadoById(message.getSenderId())==null){
                mergedList.add(message);
            }
        }
        // Agregar elementos de mensajesPrivados
        mergedList.addAll(fragment.chatViewModel.getMessagesPrivates());
        // Ordenar la lista combinada por fecha de creación
        Collections.sort(mergedList, RoomMessagesCallback::compareMessagesByCreatedAt);
        // Notificar al adaptador en el hilo principal (UI thread)
        if (fragment.getActivity() != null) {
            // Skipped when the fragment is detached, since there is then no activity to post to.
            fragment.getActivity().runOnUiThread(new MergeMessagesRunnable(this, mergedList));
        }
    }
}
