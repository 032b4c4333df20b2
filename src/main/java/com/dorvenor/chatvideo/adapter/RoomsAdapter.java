/*
 * Lists chat rooms with photo, name and user count, an admin line, and a tap that reports the Room
 * to OnRoomClickListener. setRooms replaces the whole list, updateRoom swaps one room in place by
 * id, and updateRoomList applies "create" and "delete" events by id, each sending the narrowest
 * change notification. bind highlights the room that ChatApplication reports as current, so each
 * row shows the current room as of its last bind.
 */
package com.dorvenor.chatvideo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorvenor.chatvideo.ChatApplication;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.model.Room;
import com.dorvenor.chatvideo.model.RoomUpdateEvent;

import java.util.ArrayList;
import java.util.List;

public class RoomsAdapter extends RecyclerView.Adapter<RoomsAdapter.RoomViewHolder> {

    private List<Room> rooms;
    private OnRoomClickListener onRoomClickListener;

    public RoomsAdapter(OnRoomClickListener onRoomClickListener) {
        this.onRoomClickListener = onRoomClickListener;
        rooms = new ArrayList<>();
    }

    @NonNull
    @Override
    public RoomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room, parent, false);
        return new RoomViewHolder(itemView, onRoomClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RoomViewHolder holder, int position) {
        holder.bind(rooms.get(position));
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    public void setRooms(List<Room> listRooms) {
        // Keeps the caller's list itself; the update methods below then add, set and remove on
        // that same list.
        rooms = listRooms;
        notifyDataSetChanged();
    }

    /**
     * A null room, or one whose id is not listed, leaves everything unchanged; only the first row
     * with a matching id is replaced and redrawn.
     */
    public void updateRoom(Room r) {
        if (r == null) return;

        for (int i = 0; i < rooms.size(); i++) {
            if (rooms.get(i).getId().equals(r.getId())) {
                rooms.set(i, r);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * A "create" for an id already listed is skipped, so repeated events never duplicate a row,
     * and a new room goes to the end. A "delete" removes the matching row and notifies that
     * position; unknown ids and other event types do nothing.
     */
    public void updateRoomList(RoomUpdateEvent event) {
        switch (event.getType()) {
            case "create":
                int found = -1;

                for (int i = 0; i < rooms.size(); i++) {
                    if (rooms.get(i).getId().equals(event.getRoom().getId())) {
                        found = i;
                        break;
                    }
                }

                if (found == -1) {
                    rooms.add(event.getRoom());
                    notifyItemInserted(rooms.size() - 1);
                }
                break;

            case "delete":
                int found2 = -1;

                for (int i = 0; i < rooms.size(); i++) {
                    if (rooms.get(i).getId().equals(event.getRoom().getId())) {
                        found2 = i;
                        break;
                    }
                }

                if (found2 != -1) {
                    rooms.remove(found2);
                    notifyItemRemoved(found2);
                }
                break;
        }
    }

    public class RoomViewHolder extends RecyclerView.ViewHolder {
        private OnRoomClickListener onRoomClickListener;

        private ImageView roomPhoto;
        private LinearLayout root;
        private TextView roomName;
        private TextView roomOwner;

        public RoomViewHolder(@NonNull View itemView, OnRoomClickListener onRoomClickListener) {
            super(itemView);
            this.onRoomClickListener = onRoomClickListener;

            root = itemView.findViewById(R.id.root);
            roomPhoto = itemView.findViewById(R.id.room_photo);
            roomName = itemView.findViewById(R.id.room_name);
            roomOwner = itemView.findViewById(R.id.room_owner);
        }

        public void bind(Room room) {
            Room currentRoom = ChatApplication.getInstance().getCurrentRoom().getValue();

            // The default colour is set before the current-room check because holders are
            // recycled; without it a row once bound to the current room would stay highlighted.
            roomName.setTextColor(this.itemView.getResources().getColor(R.color.secondary_text_color));

            if (currentRoom != null && room.getId().equals(currentRoom.getId())) {
                roomName.setTextColor(this.itemView.getResources().getColor(R.color.accept_button_bg));
            }

            Glide.with(itemView.getContext())
                    .load(room.getPhoto())
                    .error(R.drawable.not_found)
                    .into(roomPhoto);

            // From 500 users up, a second Glide load into the same view takes the place of the
            // room photo with the fire image; a room with 499 users still shows its photo.
            if (room.getNumberOfUsers() >= 500) {
                Glide.with(itemView.getContext())
                        .load(R.drawable.fire)
                        .into(roomPhoto);
            }

            roomName.setText(room.getName() + " (" + room.getNumberOfUsers() + ")");
            // The admin line shows the room id.
            roomOwner.setText("Admin: " + room.getId());

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRoomClickListener.onRoomClick(room);
                }
            });
        }
    }

    public interface OnRoomClickListener {
        void onRoomClick(Room room);
    }
}
