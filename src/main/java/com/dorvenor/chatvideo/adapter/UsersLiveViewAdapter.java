/*
 * Lists users as a country flag followed by the nickname. setList swaps in the list and redraws
 * every row, and getItemCount treats a null list as empty. The flag comes from countryCodeToEmoji,
 * which maps each letter of a two-letter code to its regional indicator symbol.
 */
package com.dorvenor.chatvideo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.model.Usuario;

import java.util.ArrayList;
import java.util.List;

public class UsersLiveViewAdapter extends RecyclerView.Adapter<UsersLiveViewAdapter.UserLiveViewHolder> {

    private List<Usuario> usuarios = new ArrayList<>();

    @NonNull
    @Override
    public UserLiveViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_live_view, parent, false);
        return new UserLiveViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull UserLiveViewHolder holder, int position) {
        holder.bind(usuarios.get(position));
    }

    public class UserLiveViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout root;
        private TextView userName;

        public UserLiveViewHolder(@NonNull View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.root);
            userName = itemView.findViewById(R.id.user_name);
        }

        public void bind(Usuario usuario) {
            // An unknown or malformed country gives an empty flag, so the text starts with a space
            // before the nickname.
            String userCountry = countryCodeToEmoji(usuario.getCountry());
            userName.setText(userCountry + ' ' + usuario.getNickname());

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * For "us", upper-casing gives "US"; 'U' (85) + 127397 = U+1F1FA and 'S' (83) + 127397 =
     * U+1F1F8, which show together as one flag. "uk" is rewritten to "gb" first, and null or any
     * length other than two gives an empty string.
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

        countryCode = countryCode.toUpperCase();

        // Conversión a Emoji
        StringBuilder flagEmoji = new StringBuilder();
        for (int i = 0; i < countryCode.length(); i++) {
            int codePoint = countryCode.charAt(i) + 127397; // 127397 = 0x1F1E6 - 'A'
            flagEmoji.appendCodePoint(codePoint);
        }
        return flagEmoji.toString();
    }

    @Override
    public int getItemCount() {
        // setList accepts null, so the count falls back to zero in that case.
        if (usuarios != null) {
            return usuarios.size();
        }
        return 0;
    }

    public void setList(List<Usuario> usuariosList) {
        usuarios = usuariosList;
        notifyDataSetChanged();
    }
}
