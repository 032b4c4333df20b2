/*
 * Lists the users of the current room and loads 50 more each time the list is scrolled to its end.
 * A tap may show an ad, start the live player or open a UserDialog. The activity-scoped
 * UsersRoomViewModel starts a socket in onCreateView and closes it in onDestroyView, and its user
 * update events patch the adapter. currentPage and isLoading are shared by the first-page load and
 * the scroll listener, and dialogUserOpen keeps at most one UserDialog open.
 */
package com.dorvenor.chatvideo.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.dorvenor.chatvideo.ChatApplication;
import com.dorvenor.chatvideo.R;
import com.dorvenor.chatvideo.activity.MainActivity;
import com.dorvenor.chatvideo.adapter.UsersRoomAdapter;
import com.dorvenor.chatvideo.dialog.UserDialog;
import com.dorvenor.chatvideo.model.Room;
import com.dorvenor.chatvideo.model.UserUpdateEvent;
import com.dorvenor.chatvideo.model.Usuario;
import com.dorvenor.chatvideo.utils.AdMob;
import com.dorvenor.chatvideo.viewmodel.UsersRoomViewModel;

import java.util.List;

public class UsersRoomFragment extends Fragment {

    private RecyclerView usersRoomsRecyclerView;
    private UsersRoomAdapter usersRoomAdapter;
    private UsersRoomViewModel usersRoomViewModel;
    private LottieAnimationView loading_users;
    /**
     * Guards showDialogUser against opening a second dialog; only the dismiss listener clears it.
     */
    private boolean dialogUserOpen = false;

    //Variable de paginacion
    private int currentPage = 1;
    /**
     * Page size for every request, and also the minimum list length before scroll paging starts.
     */
    private int usersPerPage = 50;
    /**
     * True from a page request until its answer arrives, so further scrolling sends no duplicate
     * requests.
     */
    private boolean isLoading = false;
    private ProgressBar paginationProgressBar;

    private void showDialogUser(Usuario usuario) {
        // Nothing happens while a dialog is open or when the tapped user is the application's
        // current user.
        if(dialogUserOpen) return;
        Usuario currentUsuario = ChatApplication.getInstance().getUsuario().getValue();
        if(usuario.getId().equals(currentUsuario.getId())){
            return;
        }
        Dialog userDialog = new UserDialog(getContext(), usuario);
        userDialog.show();
        // Impide capturas de pantalla mientras el diálogo está abierto
        requireActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
        );
        // Set after showing, so repeated taps are ignored until the dialog is dismissed.
        dialogUserOpen = true;

        userDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Lógica a ejecutar cuando el diálogo se cierra
                if (getActivity() != null && isAdded()) {
                    // Volver a permitir capturas de pantalla
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
                // Reset even when the fragment is no longer attached, so the guard is released
                // whenever the dialog closes.
                dialogUserOpen = false;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_users_room, container, false);
        loading_users = rootView.findViewById(R.id.loading_users);

        //Referencias
        usersRoomsRecyclerView = rootView.findViewById(R.id.usersRoomsRecyclerView);
        paginationProgressBar = rootView.findViewById(R.id.paginationProgressBar);
        paginationProgressBar.setVisibility(View.GONE);

        //Configurando EL Adaptador
        usersRoomsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        usersRoomAdapter = new UsersRoomAdapter(new UsersRoomAdapter.OnUserRoomClickListener() {
            @Override
            public void onUserRoomClick(Usuario user) {
                // Shared static counter across taps; reaching AdMob.maxListClicks triggers the ad
                // steps below.
                AdMob.userListClicks++;

                // Unlike the room list, starting the ad load here does not end the tap, which
                // still goes on to the player or dialog. Only when an interstitial is already
                // loaded and the limit is reached does the ad replace the tap's normal action.
                if (AdMob.userListClicks >= AdMob.maxListClicks && AdMob.adMobInterstitial == null) {
                    AdMob.loadAdMobInterstitial(requireContext());
                }
                if (AdMob.adMobInterstitial != null && AdMob.userListClicks >= AdMob.maxListClicks) {
                    ((MainActivity) getActivity()).closePlayer();
                    AdMob.adMobInterstitial.show(requireActivity());
                    return;
                }

                // A tap on one's own entry is ignored, but only after the ad counting above.
                Usuario usuario = ChatApplication.getInstance().getUsuario().getValue();
                if(user.getId().equals(usuario.getId())){
                    return;
                }

                // Users marked live open the activity's player; all others get the user dialog.
                if(user.isLive()){
                    ((MainActivity)getActivity()).initPlayer(user);
                }else{
                    showDialogUser(user);
                }
            }
        });
        usersRoomsRecyclerView.setAdapter(usersRoomAdapter);

        usersRoomAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                // Mantener la lista arriba si ya se mostraba el primer elemento
                LinearLayoutManager layoutManager = (LinearLayoutManager) usersRoomsRecyclerView.getLayoutManager();
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    usersRoomsRecyclerView.scrollToPosition(0);
                }
            }
        });

        //Socket de Users
        usersRoomViewModel = new ViewModelProvider(requireActivity()).get(UsersRoomViewModel.class);
        usersRoomViewModel.setEventUserUpdateForced(null);
        usersRoomViewModel.initOnRoomUsersSocket();

        String roomId;
        Room room  = ChatApplication.getInstance().getCurrentRoom().getValue();
        // Paging and the first load happen only when a current room exists. Without one, the list
        // starts empty and only socket update events reach the adapter.
        if (room != null) {
            roomId = room.getId();
            usersRoomsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int totalItemCount = layoutManager.getItemCount();
                    int visibleItemCount = layoutManager.getChildCount();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    // Pages when the last item is on screen, no request is pending and the list
                    // holds at least one full page. With 50 items, first visible 42 and 8 visible,
                    // 42 + 8 = 50 ≥ 50, so page 2 is requested; a first page of 30 users never
                    // pages.
                    if (!isLoading && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                            && firstVisibleItemPosition >= 0
                            && totalItemCount >= usersPerPage) {
                        currentPage++;
                        isLoading = true;
                        paginationProgressBar.setVisibility(View.VISIBLE);

                        // Each page observes its own LiveData with the view's lifecycle. A null or
                        // empty page leaves the list unchanged but still clears isLoading and
                        // hides the progress bar. currentPage keeps its increment, so the next
                        // scroll to the end asks for the page after it.
                        usersRoomViewModel.getUsers(room.getId(), currentPage, usersPerPage).observe(getViewLifecycleOwner(), new Observer<List<Usuario>>() {
                            @Override
                            public void onChanged(List<Usuario> usuarios) {
                                paginationProgressBar.setVisibility(View.GONE);
                                if(usuarios != null ){
                                    if(!usuarios.isEmpty()){
                                        usersRoomAdapter.addUsuarios(usuarios);
                                    }
                                }
                                isLoading = false;
                            }
                        });
                    }
                }
            });

            // The first page replaces the list; later pages are appended. A view made again for
            // this fragment starts over from page 1, and a page whose answer its old view missed
            // no longer holds paging back.
            currentPage = 1;
            isLoading = false;
            usersRoomViewModel.getUsers(roomId, currentPage, usersPerPage).observe(getViewLifecycleOwner(), new Observer<List<Usuario>>() {
                @Override
                public void onChanged(List<Usuario> ussers) {
                    if (ussers != null) {
                        // The first page replaces the adapter contents and ends the initial
                        // loading animation.
                        usersRoomAdapter.setUsuarios(ussers);
                        loading_users.setVisibility(View.GONE);
                        loading_users.pauseAnimation();
                    }
                }
            });
        }

        usersRoomViewModel.getEventUserUpdate().observe(getViewLifecycleOwner(), new Observer<UserUpdateEvent>() {
            @Override
            public void onChanged(UserUpdateEvent userUpdateEvent) {
                // Events that are null, or that carry no user, are ignored.
                if(userUpdateEvent == null || userUpdateEvent.getUser() == null ) return;

                usersRoomAdapter.updateUserList(userUpdateEvent);
            }
        });

        return rootView;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the socket started in onCreateView, while the view model itself lives on with the
        // activity.
        usersRoomViewModel.closeOnSocket();
    }
}
