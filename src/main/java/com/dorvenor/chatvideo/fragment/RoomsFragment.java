/*
 * Lists chat rooms, switches the current room on tap, and lets users with enough likes create a
 * room through a dialog. The fragment-scoped RoomViewModel starts a room socket in onCreateView
 * and closes it in onDestroyView. Its rooms list, its room update events and the application's
 * updated-room LiveData all feed RoomsAdapter. Switching to a room, tapped or just created, calls
 * changeRoom on the view model and stores that room as current in ChatApplication. Room taps also
 * count toward the shared AdMob interstitial counter.
 */
package com.dorvenor.chatvideo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.dorvenor.chatvideo.ChatApplication;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.activity.MainActivity;
import com.dorvenor.chatvideo.adapter.RoomsAdapter;
import com.dorvenor.chatvideo.model.Result;
import com.dorvenor.chatvideo.model.Room;
import com.dorvenor.chatvideo.model.RoomUpdateEvent;
import com.dorvenor.chatvideo.model.Usuario;
import com.dorvenor.chatvideo.utils.AdMob;
import com.dorvenor.chatvideo.utils.wordFilter;
import com.dorvenor.chatvideo.viewmodel.RoomViewModel;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import es.dmoral.toasty.Toasty;

import java.util.List;

public class RoomsFragment extends Fragment {

    private RecyclerView roomsRecyclerView;
    private RoomsAdapter roomsAdapter;
    private RoomViewModel roomViewModel;
    private FloatingActionButton fbAgregarSala;
    private LottieAnimationView loading_room;

    /**
     * Builds a dialog that only its two buttons can close. It is reached only through the floating
     * button listener, which is set once the current user is known and has enough likes.
     */
    private void showCrearSala() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_create_room, null);
        builder.setView(dialogView);

        EditText editTextRoomname = dialogView.findViewById(R.id.edit_text_roomname);
        Button buttonAccept = dialogView.findViewById(R.id.button_accept);
        Button buttonCancel = dialogView.findViewById(R.id.button_cancel);

        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false); // Evitar que el diálogo se cierre tocando fuera

        // With long press and selection turned off, the field offers no paste menu, so names must
        // be typed.
        editTextRoomname.setLongClickable(false);// Eliminar la opción de pegar
        editTextRoomname.setTextIsSelectable(false);
        editTextRoomname.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trims, strips every space, newline and carriage return, then runs the word
                // filter: " My Room\n" becomes "MyRoom" before filtering. A name that ends up
                // empty shows an error toast and keeps the dialog open.
                String name = wordFilter.filterText(editTextRoomname.getText().toString().trim()
                        .replace(" ", "")
                        .replace("\n", "")
                        .replace("\r", ""));
                // Verificar que el nombre de la sala no esté vacío
                if (name.isEmpty()) {
                    Toasty.error(requireContext(), R.string.invalid_mail, Toast.LENGTH_SHORT, false).show();
                    return;
                }

                // Read without a null check, since the dialog is only reachable after the user
                // observer below has seen a non-null user.
                Usuario usuario = ChatApplication.getInstance().getUsuario().getValue();

                roomViewModel.createRoom(usuario.getId(), name).observe(getViewLifecycleOwner(),new Observer<Result<Room>>() {
                    @Override
                    public void onChanged(Result<Room> result) {
                        // The dialog closes on any result, success or failure.
                        dialog.dismiss();
                        if(!result.isSuccess()){
                            Toast.makeText(RoomsFragment.this.getContext(), getString(R.string.error_task_cancelled), Toast.LENGTH_SHORT).show();
                        }else{
                            Room currentRoom = ChatApplication.getInstance().getCurrentRoom().getValue();
                            // The new room is switched to only when a current room exists and
                            // differs from it; with no current room set, the new room is not
                            // selected.
                            if(currentRoom == null || result.getData().getId().equals(currentRoom.getId())){
                                return;
                            }
                            roomViewModel.changeRoom(result.getData().getId());
                            Room nextRoom = result.getData();
                            // The room is flagged as clicked before it becomes the application's
                            // current room, the same order the tap handler uses.
                            nextRoom.setClick(true);
                            ChatApplication.getInstance().setCurrentRoom(nextRoom);
                        }
                    }
                });
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Mostrar el diálogo
        dialog.show();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rooms, container, false);

        //Referencias
        roomsRecyclerView = rootView.findViewById(R.id.roomsRecyclerView);
        fbAgregarSala = rootView.findViewById(R.id.fbAgregarSala);
        loading_room = rootView.findViewById(R.id.loading_room);

        roomsRecyclerView.setVisibility(View.VISIBLE);
        roomsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        roomsAdapter = new RoomsAdapter(new RoomsAdapter.OnRoomClickListener() {
            @Override
            public void onRoomClick(final Room  room) {
                Room currentRoom = ChatApplication.getInstance().getCurrentRoom().getValue();
                // A tap on the room that is already current, or any tap while no room is current,
                // does nothing.
                if(currentRoom == null || room.getId().equals(currentRoom.getId())){
                    return;
                }
                // The list stays hidden behind the loading animation until the delayed switch
                // below restores it.
                loading_room.setVisibility(View.VISIBLE);
                loading_room.resumeAnimation();
                roomsRecyclerView.setVisibility(View.GONE);

                // Shared static counter; reaching AdMob.maxRoomClicks triggers the interstitial
                // steps below.
                AdMob.roomClicks++;

                // The switch runs 600 ms later on the calling thread's looper, here the UI thread.
                // It is queued before the ad checks, so it happens whether or not an ad is shown.
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        roomViewModel.changeRoom(room.getId());
                        room.setClick(true);
                        ChatApplication.getInstance().setCurrentRoom(room);
                        loading_room.setVisibility(View.GONE);
                        loading_room.pauseAnimation();
                        roomsRecyclerView.setVisibility(View.VISIBLE);

                    }

                }, 600);
                // Once the count reaches the limit, a missing interstitial is requested first and
                // the tap ends there. On a later tap, if the ad has loaded, the player is closed
                // and the ad shown. With a limit of 5, for example, the fifth tap starts loading
                // and a following tap shows it.
                if (AdMob.roomClicks >= AdMob.maxRoomClicks && AdMob.adMobInterstitial == null) {
                    AdMob.loadAdMobInterstitial(requireContext());
                    return;
                }
                if (AdMob.adMobInterstitial != null && AdMob.roomClicks >= AdMob.maxRoomClicks) {
                    ((MainActivity) getActivity()).closePlayer();
                    AdMob.adMobInterstitial.show(requireActivity());
                }
            }
        });
        roomsRecyclerView.setAdapter(roomsAdapter);

        //Sockets de Rooms
        roomViewModel = new ViewModelProvider(this).get(RoomViewModel.class);
        roomViewModel.initOnRoomUsersSocket();

        roomViewModel.getRooms().observe(getViewLifecycleOwner(), new Observer<List<Room>>() {
            @Override
            public void onChanged(List<Room> rooms) {
                // A non-null list replaces the adapter contents and ends the initial loading
                // animation.
                if (rooms != null) {
                    roomsAdapter.setRooms(rooms);
                    loading_room.setVisibility(View.GONE);
                    loading_room.pauseAnimation();
                }
            }
        });

        roomViewModel.getEventRoomUpdate().observe(getViewLifecycleOwner(), new Observer<RoomUpdateEvent>() {
            @Override
            public void onChanged(RoomUpdateEvent roomUpdateEvent) {
                roomsAdapter.updateRoomList(roomUpdateEvent);
            }
        });

        ChatApplication.getInstance().getUsuario().observe(getViewLifecycleOwner(), new Observer<Usuario>() {
            @Override
            public void onChanged(Usuario usuario) {
                if (usuario == null) return;

                // The button's listener is rebuilt on every user change by comparing likes with
                // the configured threshold. With a threshold of 10, a user with 10 likes gets the
                // dialog and one with 9 gets a toast naming the required count. Until a non-null
                // user arrives, this code gives the button no listener.
                if (usuario.getLikes() >= ChatApplication.getInstance().getConfig().getLikes_create_Sala()) {
                    fbAgregarSala.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showCrearSala();
                        }
                    });
                } else {
                    fbAgregarSala.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toasty.info(requireContext(), ChatApplication.getInstance().getConfig().getLikes_create_Sala() + " " + getString(R.string.min_likes_create), Toast.LENGTH_SHORT, true).show();
                        }
                    });
                }
            }
        });

        ChatApplication.getInstance().getUpdateRoom().observe(getViewLifecycleOwner(), new Observer<Room>() {
            @Override
            public void onChanged(Room room) {
                // Changes to a single room, published across the application, go straight to the
                // adapter.
                roomsAdapter.updateRoom(room);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the socket started when this view was created.
        roomViewModel.closeOnSocket();
    }
}
