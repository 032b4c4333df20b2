/*
 * Lists blocked users with photo and nickname and lets each be unblocked after a confirmation
 * dialog. On confirm, the unblock is written through UsuarioBloqueadoRepository on AppDatabase's
 * write executor, and the row is removed from the adapter straight away through deleteUser without
 * waiting for that write. setUsuarios replaces the whole list and redraws it.
 */
package com.dorvenor.chatvideo.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.database.AppDatabase;
import com.dorvenor.chatvideo.model.UsuarioBloqueado;
import com.dorvenor.chatvideo.repository.UsuarioBloqueadoRepository;

import java.util.ArrayList;
import java.util.List;

public class UsersBlockAdapter extends RecyclerView.Adapter<UsersBlockAdapter.UserRoomViewHolder> {

    private List<UsuarioBloqueado> usuarios = new ArrayList<>();

    @NonNull
    @Override
    public UserRoomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_block, parent, false);
        return new UserRoomViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull UserRoomViewHolder holder, int position) {
        holder.bind(usuarios.get(position));
    }

    @Override
    public int getItemCount() {
        return usuarios.size();
    }

    /**
     * Stores the given list itself, so the removals made by deleteUser change the caller's list
     * too.
     */
    public void setUsuarios(List<UsuarioBloqueado> usuarios) {
        this.usuarios = usuarios;
        notifyDataSetChanged();
    }

    /**
     * Matches by id and removes only the first match, notifying its position so the rows after it
     * shift up; an id not in the list changes nothing.
     */
    public void deleteUser(UsuarioBloqueado user) {
        for (int i = 0; i < usuarios.size(); i++) {
            if (usuarios.get(i).getId().equals(user.getId())) {
                usuarios.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    public class UserRoomViewHolder extends RecyclerView.ViewHolder {

        private ImageView userPhoto;
        private LinearLayout root;
        private TextView userName;
        private ImageView btnDesbloquear;

        public UserRoomViewHolder(@NonNull View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.root);
            userPhoto = itemView.findViewById(R.id.user_photo);
            userName = itemView.findViewById(R.id.user_name);
            btnDesbloquear = itemView.findViewById(R.id.btnDesbloquear);
        }

        public void bind(UsuarioBloqueado usuario) {
            Glide.with(itemView.getContext())
                    .load(usuario.getPicURL())
                    .circleCrop()
                    .error(R.drawable.not_found)
                    .into(userPhoto);

            userName.setText(usuario.getNickname());

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            btnDesbloquear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext());
                    builder.setMessage(v.getContext().getString(R.string.unblock_txt) + ' ' + usuario.getNickname() + " ?");
                    builder.setPositiveButton(v.getContext().getString(R.string.unblock_txt), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Realizar la desbloqueo del usuario

                            UsuarioBloqueado usuarioBloqueado = new UsuarioBloqueado();
                            // The repository receives a new UsuarioBloqueado carrying only the id,
                            // not the record shown in the row.
                            usuarioBloqueado.setId(usuario.getId());

                            UsuarioBloqueadoRepository usuarioBloqueadoRepository = new UsuarioBloqueadoRepository();
                            // The write runs on the database executor rather than on the main
                            // thread that handles the click; the row is removed on the next line
                            // while the write may still be pending.
                            AppDatabase.databaseWriteExecutor.execute(() -> {
                                usuarioBloqueadoRepository.desbloquearUsuario(usuarioBloqueado);
                            });
                            deleteUser(usuarioBloqueado);
                        }
                    });

                    // A null listener on the negative button only closes the dialog and leaves the
                    // user blocked.
                    builder.setNegativeButton(v.getContext().getString(R.string.cancel), null);

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        }
    }
}
