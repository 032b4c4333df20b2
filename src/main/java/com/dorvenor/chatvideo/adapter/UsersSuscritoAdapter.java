/*
 * Shows the user's followed accounts as rows with a photo and nickname, each with a remove button.
 * Tapping it opens a confirmation dialog; confirming leaves the messaging topic built from that
 * user's id. Only after that succeeds does it delete the subscription from the local database on a
 * background executor and drop the row from the list through deleteUser.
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
import com.dorvenor.chatvideo.model.UsuarioSuscrito;
import com.dorvenor.chatvideo.repository.UsuarioSuscritoRepository;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

public class UsersSuscritoAdapter extends RecyclerView.Adapter<UsersSuscritoAdapter.UserRoomViewHolder> {

    /**
     * Starts empty, so the list shows no rows until setUsuarios is called.
     */
    private List<UsuarioSuscrito> usuarios = new ArrayList<>();

    @NonNull
    @Override
    public UserRoomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_suscrito, parent, false);
        return new UserRoomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserRoomViewHolder holder, int position) {
        holder.bind(usuarios.get(position));
    }

    @Override
    public int getItemCount() {
        return usuarios.size();
    }

    public void setUsuarios(List<UsuarioSuscrito> usuariosList){
        // The caller's list is kept by reference, not copied, so later removals in deleteUser
        // change that same list object; the whole set is redrawn because every row may differ.
        usuarios = usuariosList;
        notifyDataSetChanged();
    }

    public class UserRoomViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout root;
        private ImageView userPhoto;
        private TextView userName;

        private ImageView btnRemoveSub;

        public UserRoomViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root_sub);
            userPhoto = itemView.findViewById(R.id.user_photo_sub);
            userName = itemView.findViewById(R.id.user_name_sub);
            btnRemoveSub = itemView.findViewById(R.id.btnRemoveSub);
        }

        /**
         * Row views are recycled, so every listener is set again here for the current item, or a
         * click would act on a user bound earlier.
         */
        public void bind(final UsuarioSuscrito usuario){

            // Cargar la imagen de perfil desde su URL utilizando Glide
            Glide.with(itemView.getContext())
                    .load(usuario.getPicURL())
                    .circleCrop()
                    .error(R.drawable.not_found)
                    .into(userPhoto);  // Load image into the ImageView

            userName.setText(usuario.getNickname());

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            btnRemoveSub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder= new AlertDialog.Builder(itemView.getContext());
                    builder.setMessage(v.getContext().getString(R.string.unfollow_txt)+" "+usuario.getNickname()+" ?");
                    builder.setPositiveButton(R.string.unfollow_txt, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The topic name is the user's id followed by "_notificacion"; the
                            // removal below is chained to this task's success, so a failed
                            // unsubscribe leaves both the database entry and the row in place.
                            Task<Void> topicTask= FirebaseMessaging.getInstance().unsubscribeFromTopic(usuario.getId()+"_notificacion");
                            // The local removal below runs only once the topic is left; on a
                            // failure (offline) the row stays, so the unfollow can be tried again.
                            topicTask.addOnSuccessListener(unused ->{
                                // Only the id is filled in, because deleteUser matches rows by id
                                // alone.
                                UsuarioSuscrito usuarioSuscrito = new UsuarioSuscrito();
                                usuarioSuscrito.setId(usuario.getId());
                                UsuarioSuscritoRepository usuarioSuscritoRepository = new UsuarioSuscritoRepository();
                                // The database delete runs on the shared write executor, off the
                                // main thread, and the row is removed without waiting for it to
                                // finish.
                                AppDatabase.databaseWriteExecutor.execute(() -> {
                                    usuarioSuscritoRepository.removeSuscription(usuario.getId());
                                });
                                deleteUser(usuarioSuscrito);
                            });
                        }
                    });
                    // A null listener makes Cancel simply dismiss the dialog.
                    builder.setNegativeButton(v.getContext().getString(R.string.cancel), null);
                    builder.create().show();

                }
            });

        }
    }

    public void deleteUser(UsuarioSuscrito suscrito){
        // Linear scan for the first row with a matching id; with no match, nothing changes. For
        // example, with rows [a, b, c] and id b, index 1 is removed and notifyItemRemoved(1)
        // animates only that row; the break stops the loop right after removal.
        for (int i=0;i<usuarios.size();i++){
            if (usuarios.get(i).getId().equals(suscrito.getId())){
                usuarios.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

}
