/*
 * Shows users as rows with a round photo, the nickname followed by a country flag, and a formatted
 * like count, and passes each tapped Usuario to the OnUserClickListener given to the constructor.
 * onBindViewHolder hands each user to UserViewHolder.bind, which loads the picture with Glide,
 * styles the row by live state and sets the tap listener. setUsuarios swaps in a new list and
 * redraws every row.
 */
package com.dorvenor.chatvideo.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.model.Usuario;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import xyz.schwaab.avvylib.AvatarView;

public class AdministrarAdapter extends RecyclerView.Adapter<AdministrarAdapter.UserViewHolder> {

    /**
     * Empty until setUsuarios is called, so the list shows no rows; setUsuarios then keeps the
     * caller's list itself rather than this one.
     */
    private List<Usuario> usuarios = new ArrayList<>();
    private OnUserClickListener onUserRoomClickListener;

    @NonNull
    @Override
    public AdministrarAdapter.UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_room, parent, false);
        return new AdministrarAdapter.UserViewHolder(itemView, onUserRoomClickListener);
    }

    public AdministrarAdapter(OnUserClickListener onUserRoomClickListener) {
        this.onUserRoomClickListener = onUserRoomClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull AdministrarAdapter.UserViewHolder holder, int position) {
        holder.bind(usuarios.get(position));
    }

    @Override
    public int getItemCount() {
        return usuarios.size();
    }

    public void setUsuarios(List<Usuario> usuarios) {
        this.usuarios = usuarios;
        notifyDataSetChanged();
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {

        private OnUserClickListener onUserRoomClickListener;

        private AvatarView userPhoto;
        private TextView userName;
        private LinearLayout root;
        private TextView userLike;

        public UserViewHolder(@NonNull View itemView, OnUserClickListener onUserRoomClickListener) {
            super(itemView);
            this.onUserRoomClickListener = onUserRoomClickListener;

            root = itemView.findViewById(R.id.root);
            userPhoto = itemView.findViewById(R.id.user_photo);
            userName = itemView.findViewById(R.id.user_name);
            userLike = itemView.findViewById(R.id.user_like);
        }

        /**
         * Null or any length other than two gives an empty string, leaving the name with only a
         * trailing space; "uk" is rewritten to "gb" before mapping.
         */
        public String countryCodeToEmoji(String countryCode) {
            // Validación del código ISO 3166-1 alfa-2
            if (countryCode == null || countryCode.length() != 2) {
                return "";
            }

            // Corrección para la excepción UK
            if (countryCode.equalsIgnoreCase("uk")) {
                countryCode = "gb";
            }

            // Upper-casing first keeps each letter in the offset's range: for "es", 'E' (69) +
            // 127397 = U+1F1EA and 'S' (83) + 127397 = U+1F1F8, and the two show together as one
            // flag.
            countryCode = countryCode.toUpperCase();

            // Conversión a Emoji
            StringBuilder flagEmoji = new StringBuilder();
            for (int i = 0; i < countryCode.length(); i++) {
                int codePoint = countryCode.charAt(i) + 127397; // 127397 = 0x1F1E6 - 'A'
                flagEmoji.appendCodePoint(codePoint);
            }
            return flagEmoji.toString();
        }

        public void bind(Usuario usuario) {
            Glide.with(itemView.getContext())
                    .load(usuario.getPicURL())
                    .circleCrop()
                    .error(R.drawable.not_found)
                    .into(userPhoto);

            // The grey name and the missing highlight are reset on every bind because holders are
            // recycled; otherwise a row last used for a live user would keep its green name and
            // ring.
            userName.setTextColor(Color.parseColor("#808080"));
            userPhoto.setHighlightedBorderThickness(0);
            userPhoto.setHighlighted(false);

            DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
            // With US symbols the pattern groups by thousands after a heart prefix, so 1234567
            // likes show as "❤ 1,234,567".
            formatter.applyPattern("❤ #,###,###");

            String userCountry = countryCodeToEmoji(usuario.getCountry());
            userName.setText(usuario.getNickname() + " " + userCountry);
            userLike.setText(formatter.format(usuario.getLikes()));

            // Live users get a green name and a highlighted border 8 thick.
            if (usuario.isLive()) {
                userName.setTextColor(Color.parseColor("#0DB800"));
                userPhoto.setBorderThickness(0);
                userPhoto.setHighlightedBorderThickness(8);
                userPhoto.setHighlighted(true);

                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onUserRoomClickListener.onUserRoomClick(usuario);
                    }
                });
            }

            // The listener is set in both states and replaced on each bind, so a recycled row
            // always reports the user it now shows.
            if (!usuario.isLive()) {
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onUserRoomClickListener.onUserRoomClick(usuario);
                    }
                });
            }
        }
    }

    public interface OnUserClickListener {
        void onUserRoomClick(Usuario usuario);
    }
}
