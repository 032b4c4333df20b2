/*
 * Keeps users in a SortedList ordered guests first, then live users, then by likes, and shows each
 * as a round photo with a nickname whose tap calls OnClickUsuarioLive. setList loads a full list,
 * while updateUserList applies single "on" and "off" events by adding or removing one user. The
 * adapter never sorts by hand; the SortedList places each item through the comparator.
 */
package com.dorvenor.chatvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.bumptech.glide.Glide;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.model.UserUpdateEvent;
import com.dorvenor.chatvideo.model.Usuario;

import java.util.List;

import xyz.schwaab.avvylib.AvatarView;

public class ChatLiveAdapter extends RecyclerView.Adapter<ChatLiveAdapter.ProfileImageViewHolder> {

    private Context context;
    private SortedList<Usuario> usuarios;
    private OnClickUsuarioLive onClickUsuarioLive;

    public ChatLiveAdapter(Context context, OnClickUsuarioLive onClickUsuarioLive) {

        // Building the SortedList with SortedListAdapterCallback on this adapter makes each add
        // and remove send the matching insert or remove notification, so updateUserList needs no
        // notify calls of its own.
        usuarios = new SortedList<Usuario>(Usuario.class, new SortedListAdapterCallback<Usuario>(this) {
            @Override
            public int compare(Usuario o1, Usuario o2) {

                // 1. Primero los invitados
                if (o1.isGuest() && !o2.isGuest()) return -1;
                if (!o1.isGuest() && o2.isGuest()) return 1;

                // 2. Despues los que están en vivo
                if (o1.isLive() && !o2.isLive()) return -1;
                if (!o1.isLive() && o2.isLive()) return 1;

                // 3. por cantidad de likes
                int result = Integer.compare(o2.getLikes(), o1.getLikes());

                // Likes sort from most to fewest: with 10 and 25 likes, Integer.compare(25, 10) is
                // positive, so the 25-like user comes first; equal likes fall back to ascending id
                // so different users keep a fixed order.
                if (result == 0) {
                    return o1.getId().compareTo(o2.getId());
                }

                return result;
            }

            @Override
            public boolean areContentsTheSame(Usuario oldItem, Usuario newItem) {
                // Identity is by id alone, while equals decides whether a row with that id needs
                // redrawing.
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areItemsTheSame(Usuario item1, Usuario item2) {
                return item1.getId().equals(item2.getId());
            }
        });

        this.context = context;
        this.onClickUsuarioLive = onClickUsuarioLive;
    }

    /**
     * Devuelve la posición del usuario con ese id, o -1 si no está en la lista.
     */
    private int buscarUsuarioPorId(String id) {
        int count = usuarios.size();
        for (int i = 0; i < count; i++) {
            if (usuarios.get(i).getId().equals(id)) return i;
        }
        return -1;
    }

    @NonNull
    @Override
    public ProfileImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_live, parent, false);
        return new ProfileImageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatLiveAdapter.ProfileImageViewHolder holder, int position) {
        Usuario usuario = usuarios.get(position);

        Glide.with(context)
                .load(usuario.getPicURL())
                .circleCrop()
                .error(R.drawable.not_found)
                .into(holder.userPhoto);

        // Drops the first character of the nickname, so a one-character nickname shows as empty
        // text.
        holder.username.setText(usuario.getNickname().substring(1));

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickUsuarioLive.clickUsuario(usuario);
            }
        });
    }

    @Override
    public int getItemCount() {
        return usuarios.size();
    }

    /**
     * Clear and addAll place the incoming users by the comparator, so the caller's order does not
     * matter.
     */
    public void setList(List<Usuario> usuariosList) {
        usuarios.clear();
        usuarios.addAll(usuariosList);
        notifyDataSetChanged();
    }

    /**
     * Event types other than "on" and "off" are ignored; the id checks keep an "on" for a listed
     * user from adding a duplicate and make an "off" for an unlisted user do nothing.
     */
    public void updateUserList(UserUpdateEvent event) {
        switch (event.getType()) {

            case "on":
                int found1 = buscarUsuarioPorId(event.getUser().getId());

                if (found1 == -1) usuarios.add(event.getUser());
                break;

            case "off":
                int found2 = buscarUsuarioPorId(event.getUser().getId());

                if (found2 > -1) usuarios.removeItemAt(found2);
                break;
        }
    }

    public interface OnClickUsuarioLive {
        void clickUsuario(Usuario usuario);
    }

    public class ProfileImageViewHolder extends RecyclerView.ViewHolder {

        AvatarView userPhoto;
        TextView username;
        LinearLayout root;

        public ProfileImageViewHolder(@NonNull View itemView) {
            super(itemView);

            userPhoto = itemView.findViewById(R.id.user_photo);
            username = itemView.findViewById(R.id.liveNick);
            root = itemView.findViewById(R.id.root);
        }

    }

}
