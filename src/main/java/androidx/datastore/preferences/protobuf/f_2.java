package androidx.datastore.preferences.protobuf;

import com.dorvenor.chatvideo.ChatApplication;

/**
 * R8 outlined this helper out of the dialogs (UserDialog, ReportClickListener,
 * UsersLiveDialogFragment), which cast its result to Usuario: the signed-in user the app holds.
 */
public final class f_2 {

    public static Object b() {
        return ChatApplication.getInstance().getUsuario().getValue();
    }
}
