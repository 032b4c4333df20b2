package com.dorvenor.chatvideo.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.model.UserUpdateEvent;
import com.dorvenor.chatvideo.model.Usuario;
import com.dorvenor.chatvideo.utils.CountryCodeConverter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import xyz.schwaab.avvylib.AvatarView;

public class UsersRoomAdapter extends RecyclerView.Adapter<UsersRoomAdapter.UserRoomViewHolder> {

    private SortedList<Usuario> usuarios;
    private OnUserRoomClickListener onUserRoomClickListener;

    public UsersRoomAdapter(OnUserRoomClickListener onUserRoomClickListener) {
        this.onUserRoomClickListener = onUserRoomClickListener;
        // SortedList keeps rows ordered by compare and reports inserts, moves and removals to this
        // adapter through the callback. The resulting order is guests first, then live users, then
        // more likes, then ascending id.
        usuarios = new SortedList<>(Usuario.class, new SortedListAdapterCallback<Usuario>(this) {
            @Override
            public int compare(Usuario o1, Usuario o2) {
                // Comparar si son invitados
                boolean isO1Guest = o1.isGuest();
                boolean isO2Guest = o2.isGuest();

                // Si O1 es invitado y O2 no, O1 debe aparecer primero
                if (isO1Guest && !isO2Guest) {
                    return -1;
                }

                // Si O2 es invitado y O1 no, O2 debe aparecer primero
                if (!isO1Guest && isO2Guest) {
                    return 1;
                }

                // Si ambos son invitados o ninguno es invitado, comparar isLive
                if (o1.isLive() && !o2.isLive()) {
                    return -1; // O1 está en vivo y O2 no, entonces O1 va antes
                }

                if (!o1.isLive() && o2.isLive()) {
                    return 1; // O2 está en vivo y O1 no, entonces O2 va antes
                }

                // Si ambos o ninguno están en vivo, comparar por número de likes
                int likeComparison = Integer.compare(o2.getLikes(), o1.getLikes());
                if (likeComparison == 0) {
                    // Si los "likes" son iguales, comparar por ID para mantener estabilidad
                    return o1.getId().compareTo(o2.getId());
                }

                // Si no, devolver la comparación por likes
                return likeComparison;
            }


            @Override
            public boolean areItemsTheSame(Usuario item1, Usuario item2) {
                // Compara por ID, que es suficiente para identificar si los items son los mismos
                return item1.getId().equals(item2.getId());
            }

            @Override
            public boolean areContentsTheSame(Usuario oldItem, Usuario newItem) {
                // Realiza una comparación profunda si necesitas saber si el contenido ha cambiado.
                return oldItem.equals(newItem);
            }

        });
    }

    // Método para buscar un usuario por ID
    private int buscarUsuarioPorId(String id) {
        // This is a linear scan because the list is indexed by sort order, not by id. It returns
        // -1 when no row has the id.
        for (int i = 0; i < usuarios.size(); i++) {
            if (usuarios.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;  // Retorna -1 si no se encuentra el usuario
    }

    public void addUsuarios(List<Usuario> usuariosList) {
        usuarios.addAll(usuariosList);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public UserRoomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_room, parent, false);
        return new UserRoomViewHolder(view, onUserRoomClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull UserRoomViewHolder holder, int position) {
        holder.bind(usuarios.get(position));
    }

    @Override
    public int getItemCount() {
        return usuarios.size();
    }

    public void setUsuarios(List<Usuario> usuariosList){
        // Clear all existing entries from the SortedList
        usuarios.clear();

        // Add all new entries to the SortedList
        usuarios.addAll(usuariosList);

        // Notify the adapter the entire data set has changed
        notifyDataSetChanged();
    }


    public class UserRoomViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout root;
        private AvatarView userPhoto;
        private TextView userName;
        private TextView country_name;
        private TextView userLike;
        private ImageView heart_icon;
        private ImageView online_user;
        private ImageView verified_icon;
        private LottieAnimationView live_anim;

        private OnUserRoomClickListener onUserRoomClickListener;

        public UserRoomViewHolder(@NonNull View itemView, OnUserRoomClickListener onUserRoomClickListener) {
            super(itemView);
            this.onUserRoomClickListener = onUserRoomClickListener;

            root = itemView.findViewById(R.id.root);
            userPhoto = itemView.findViewById(R.id.user_photo);
            userName = itemView.findViewById(R.id.user_name);
            online_user = itemView.findViewById(R.id.user_online);
            userLike = itemView.findViewById(R.id.user_like);
            heart_icon = itemView.findViewById(R.id.heart_icon);
            verified_icon = itemView.findViewById(R.id.verified_icon);
            country_name =  itemView.findViewById(R.id.country_name);
            live_anim = itemView.findViewById(R.id.live_list_anim);
        }

        /**
         * Every view is first reset to the dimmed offline defaults because holders are recycled.
         * The checks below only switch features on, so a previous user's state must be cleared
         * here.
         */
        public void bind(final Usuario usuario){

            // Carga la imagen de perfil con Glide o muestra un placeholder si es un invitado
            if (usuario.getPicURL().equals("https://media.example/profiles/guest.png")) {
                Glide.with(itemView.getContext())
                        .load(R.drawable.plus)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(userPhoto);
            } else {
                // Cargar la imagen de perfil desde su URL utilizando Glide
                Glide.with(itemView.getContext())
                        .load(usuario.getPicURL())
                        .circleCrop()
                        .error(R.drawable.not_found)
                        .into(userPhoto);  // Load image into the ImageView
            }

            userLike.setVisibility(View.GONE);
            heart_icon.setVisibility(View.GONE);
            verified_icon.setVisibility(View.GONE);
            live_anim.setVisibility(View.GONE);
            live_anim.pauseAnimation();

            userName.setAlpha(.5f);
            userPhoto.setAlpha(.5f);
            userName.setTextColor(Color.parseColor("#777777"));
            userPhoto.setHighlightedBorderThickness(0);
            userPhoto.setHighlighted(false);
            online_user.setImageResource(R.drawable.offline_shape); // Usuario offline


            // Locale.US fixes the grouping separator to a comma, e.g. 1234567 becomes "1,234,567".
            DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
            format.applyPattern("#,###,###");

            String countryCode = usuario.getCountry();
            String countryEmoji = countryCodeToEmoji(countryCode);
            String countryName = CountryCodeConverter.convertCountryCodeToName(countryCode);

            // Combina el emoji y el nombre del país
            country_name.setText(countryEmoji + " " + countryName);

            userName.setText(usuario.getNickname());
            userLike.setText(format.format(usuario.getLikes()));

            // Only nicknames starting with "@" show the like count and heart at full opacity.
            if (usuario.getNickname().startsWith("@")){
                userLike.setVisibility(View.VISIBLE);
                heart_icon.setVisibility(View.VISIBLE);
                userName.setAlpha(1);
                userPhoto.setAlpha(1);
            }

            if (usuario.isVerificado()){
                verified_icon.setVisibility(View.VISIBLE);
            }

            if (usuario.isOnline())
                online_user.setImageResource(R.drawable.online_shape); //Usuario online

            // Live users additionally get the animation, green name and highlighted border. Both
            // this branch and the next set the same click listener, so every row is clickable.
            if (usuario.isLive()){
                live_anim.setVisibility(View.VISIBLE);
                live_anim.resumeAnimation();
                userName.setTextColor(Color.parseColor("#0DB800"));
                userPhoto.setBorderThickness(0);
                userPhoto.setHighlightedBorderThickness(5);
                userPhoto.setHighlighted(true);
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onUserRoomClickListener.onUserRoomClick(usuario);
                    }
                });
            }


            if(!usuario.isLive()){
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onUserRoomClickListener.onUserRoomClick(usuario);
                    }
                });
            }

        }

        /**
         * Maps a two-letter code to its pair of regional indicator symbols, e.g. "es" gives
         * 0x1F1E6+4 and 0x1F1E6+18. Null or any other length gives an empty string. Only ASCII
         * letters land inside the indicator range.
         */
        public String countryCodeToEmoji(String countryCode) {
            if (countryCode == null || countryCode.length() != 2) {
                return "";
            }

            // The regional indicator pair uses GB, so "uk" is rewritten before mapping.
            if (countryCode.equalsIgnoreCase("uk")) {
                countryCode = "gb";
            }

            // Convertir a mayúsculas para la codificación correcta
            countryCode = countryCode.toUpperCase();

            StringBuilder emoji = new StringBuilder();

            for (int i = 0; i < countryCode.length(); i++) {
                int charCode = countryCode.charAt(i) + 0x1F1E6 - 'A';
                emoji.appendCodePoint(charCode);
            }

            return emoji.toString();
        }

    }

    /**
     * The adapter is notified by the SortedList callback. Event types other than join, leave and
     * update are ignored.
     */
    public void updateUserList(UserUpdateEvent event) {
        switch (event.getType()) {
            case "join":
                // Verificar si el usuario ya está en la lista
                if (buscarUsuarioPorId(event.getUser().getId()) == -1) {
                    usuarios.add(event.getUser());
                    // No es necesario llamar a notifyItemInserted() porque SortedList maneja eso automáticamente.
                }
                break;

            case "leave":
                // The row is found by id, as for updates: SortedList.remove would search by compare,
                // and miss a row whose guest, live or like values differ from the event's user.
                int indexLeave = buscarUsuarioPorId(event.getUser().getId());
                if (indexLeave != -1) {
                    usuarios.removeItemAt(indexLeave);
                }
                // No es necesario llamar a notifyItemRemoved() porque SortedList maneja eso automáticamente.
                break;

            case "update":
                int indexUpdate = buscarUsuarioPorId(event.getUser().getId());
                if (indexUpdate != -1) {
                    // updateItemAt replaces the row and moves it if its guest, live or like values
                    // changed.
                    usuarios.updateItemAt(indexUpdate, event.getUser());
                    notifyItemChanged(indexUpdate);
                }
                break;
        }
    }


    public interface  OnUserRoomClickListener{
        void onUserRoomClick(Usuario usuario);
    }
}
