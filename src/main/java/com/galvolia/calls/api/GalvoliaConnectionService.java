/*
 * Telecom connection service that builds the Connection objects the system asks for on incoming
 * and outgoing calls. Each connection takes its address from the request extras and gets a
 * status-hints icon when CallManager has one. The most recently created connection is kept in a
 * static field that getConnection reads. Disconnect, an incoming reject and deinitConnection each
 * clear that field. Incoming connections become active on answer, while outgoing ones are put into
 * the dialing state before they are returned.
 */
package com.galvolia.calls.api;

import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccountHandle;
import android.telecom.StatusHints;
import android.telecom.TelecomManager;

import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.M)
public class GalvoliaConnectionService extends ConnectionService {
    private static String TAG = "GalvoliaConnectionService";
    /**
     * Only one connection is tracked at a time, so creating a new one replaces the reference to
     * the previous one.
     */
    private static Connection conn;

    public static void deinitConnection() {
        conn = null;
    }

    public static Connection getConnection() {
        return conn;
    }

    @Override
    public Connection onCreateIncomingConnection(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
        Connection incomingCallConnection = new Connection() {
            @Override
            public void onAbort() {
                super.onAbort();
            }

            @Override
            public void onAnswer() {
                // Answering from the system call UI only moves this connection to active; this
                // method makes no CallManager call.
                this.setActive();
            }

            @Override
            public void onDisconnect() {
                // Disconnecting records a LOCAL cause, destroys the connection and drops the
                // static reference, so getConnection returns null afterwards.
                this.setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));
                this.destroy();
                conn = null;
            }

            @Override
            public void onReject() {
                // Rejecting records a REJECTED cause and, like disconnect, destroys the connection
                // and clears the static reference.
                this.setDisconnected(new DisconnectCause(DisconnectCause.REJECTED));
                this.destroy();
                conn = null;
            }

            @Override
            public void onShowIncomingCallUi() {
                super.onShowIncomingCallUi();
            }
        };

        // The caller's address is read from the "from" extra of the request and is shown with
        // presentation allowed.
        String number = request.getExtras().getString("from");
        incomingCallConnection.setAddress(Uri.parse(number), TelecomManager.PRESENTATION_ALLOWED);
        Icon i = CallManager.getInstance().getIcon();
        // The status hint, with an empty label, is attached only when CallManager supplies an
        // icon.
        if(null != i)
            incomingCallConnection.setStatusHints(new StatusHints("", i, new Bundle()));

        conn = incomingCallConnection;
        return incomingCallConnection;
    }

    @Override
    public Connection onCreateOutgoingConnection(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
        Connection outgoingCallConnection = new Connection() {
            @Override
            public void onAbort() {
                super.onAbort();
            }

            @Override
            public void onAnswer() {
                super.onAnswer();
            }

            @Override
            public void onDisconnect() {
                this.setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));
                this.destroy();
                conn = null;
            }

            @Override
            public void onReject() {
                // For outgoing connections reject is left to the base class, and the static
                // reference is not cleared here.
                super.onReject();
            }

            @Override
            public void onStateChanged(int state) {
                if(state == Connection.STATE_DIALING)   {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 500);
                }
            }
        };

        // Outgoing requests carry the callee in the "to" extra rather than "from".
        String number = request.getExtras().getString("to");
        outgoingCallConnection.setAddress(Uri.parse(number), TelecomManager.PRESENTATION_ALLOWED);

        Icon i = CallManager.getInstance().getIcon();
        if(null != i)
            outgoingCallConnection.setStatusHints(new StatusHints("", i, new Bundle()));

        // Outgoing connections start in the dialing state, and this one becomes the tracked
        // connection.
        outgoingCallConnection.setDialing();
        conn = outgoingCallConnection;
        return outgoingCallConnection;
    }
}
