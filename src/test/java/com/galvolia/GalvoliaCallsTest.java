/*
 * Robolectric tests of the Galvolia calls layer. A call reported through Galvolia.on_call must
 * appear as active call properties in CallManager, the ringtone service started for that id must
 * go foreground, and its notify must point at that service. A decline broadcast must then stop the
 * service and clear the active call. Start commands for an unknown id or a null redelivered intent
 * must stop the service. The group-call participant tile is driven with a dynamic-proxy
 * participant, and a stopped AudioRouting must stop calling its listener. setUp brings the SDK
 * online and creates the CallManager singleton before any call is reported.
 */
package com.galvolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.FrameLayout;

import com.galvolia.api.Galvolia;
import com.galvolia.calls.api.AudioRouting;
import com.galvolia.calls.api.CallManager;
import com.galvolia.calls.api.GalvoliaCall;
import com.galvolia.calls.api.GalvoliaCallsReceiver;
import com.galvolia.calls.api.CallNotify;
import com.galvolia.calls.api.GalvoliaRingtoneService;
import com.galvolia.calls.api.R;
import com.galvolia.calls.api.ui.GalvoliaParticipantViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Incoming calls: the SDK's call dispatch reaches CallManager, which rings through
 * GalvoliaRingtoneService until the call is answered or declined. Also the group-call participant
 * tile and audio routing.
 */
@RunWith(RobolectricTestRunner.class)
public class GalvoliaCallsTest {
    /**
     * The Robolectric application, used for intents, views and the audio system service.
     */
    private Application app;

    @Before
    public void setUp() {
        GalvoliaSdkTest.online();
        app = RuntimeEnvironment.getApplication();
        // Called only to create the singleton before a test reports a call.
        CallManager.getInstance();
    }

    /**
     * Builds a start intent for the ringtone service, with the call id stored as a long under
     * "callid".
     */
    private Intent action(String a, long callid) {
        return new Intent(app, GalvoliaRingtoneService.class).setAction(a).putExtra("callid", callid);
    }

    @Test
    public void incomingCallRingsUntilDeclined() {
        GalvoliaRingtoneService svc = Robolectric.buildService(GalvoliaRingtoneService.class).create().get();
        // Wires binding so a bindService to GalvoliaRingtoneService from the call code gets this
        // very instance's binder, which the assertSame below relies on.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GalvoliaRingtoneService.class),
                svc.onBind(new Intent()));

        // an incoming video call as the engine reports it
        Galvolia.on_call(77, 0, 1, "luis", 0x2, 0, 0);
        // Runs work the call dispatch posted to the main looper; without it the call properties
        // may not exist yet.
        shadowOf(Looper.getMainLooper()).idle();
        GalvoliaCall.CallProperties cp = CallManager.getInstance().getActiveCallProperties(77);
        assertNotNull(cp);
        assertEquals("luis", cp.user.getAddress());

        // START for an active call keeps the service sticky.
        assertEquals(Service.START_STICKY, svc.onStartCommand(action(GalvoliaRingtoneService.START, 77), 0, 1));
        assertSame(svc, cp.notify.service);
        assertNotNull(shadowOf(svc).getLastForegroundNotification());

        // declined from the notification
        Intent decline = new Intent(app, GalvoliaCallsReceiver.class).putExtra(CallNotify.EXTRAS_CALLID, 77L);
        // The receiver is invoked directly with the call id as a long extra, the same 77 reported
        // above.
        new GalvoliaCallsReceiver().onReceive(app, decline);
        assertTrue(shadowOf(svc).isStoppedBySelf());
        // The no-argument lookup returns null: no call remains active.
        assertNull(CallManager.getInstance().getActiveCallProperties());
    }

    @Test
    public void startForACallThatIsNotActiveStopsTheService() {
        GalvoliaRingtoneService svc = Robolectric.buildService(GalvoliaRingtoneService.class).create().get();

        // 99 was never reported, so START is refused with START_NOT_STICKY and the service stops
        // itself.
        assertEquals(Service.START_NOT_STICKY, svc.onStartCommand(action(GalvoliaRingtoneService.START, 99), 0, 1));
        assertTrue(shadowOf(svc).isStoppedBySelf());
    }

    @Test
    public void stickyRestartWithoutIntentStopsTheService() {
        GalvoliaRingtoneService svc = Robolectric.buildService(GalvoliaRingtoneService.class).create().get();

        // A sticky restart can deliver a null intent; with nothing to ring for, the service stops.
        assertEquals(Service.START_NOT_STICKY, svc.onStartCommand(null, Service.START_FLAG_REDELIVERY, 2));
        assertTrue(shadowOf(svc).isStoppedBySelf());
    }

    // ---- participant tile (group calls: the participant comes from the engine, here a plain one)

    private static GalvoliaCall.GalvoliaParticipant participant(List<String> calls) {
        // A one-element array so the proxy's lambda can store the value passed to setUserData.
        Object[] userData = {null};
        // Every method call is recorded by name; getName answers "luis", user data round-trips
        // through the array, and any other method returns false, 0 or null according to its return
        // type.
        return (GalvoliaCall.GalvoliaParticipant) Proxy.newProxyInstance(GalvoliaCall.class.getClassLoader(),
                new Class<?>[]{GalvoliaCall.GalvoliaParticipant.class}, (p, m, a) -> {
                    calls.add(m.getName());
                    if ("getName".equals(m.getName())) return "luis";
                    if ("getUserData".equals(m.getName())) return userData[0];
                    if ("setUserData".equals(m.getName())) userData[0] = a[0];
                    return boolean.class == m.getReturnType() ? false : int.class == m.getReturnType() ? 0 : null;
                });
    }

    private FrameLayout show(GalvoliaParticipantViewHolder tile) {
        FrameLayout screen = new FrameLayout(app);
        // layout puts the tile's views into the screen; child 0 is the tile itself.
        tile.layout(screen);
        return screen;
    }

    @Test
    public void longPressWithoutAdminHandleLeavesHangupToTheParticipant() {
        List<String> calls = new CopyOnWriteArrayList<>();
        // The refresh callback always answers true.
        GalvoliaParticipantViewHolder tile = new GalvoliaParticipantViewHolder(app, refresh -> true);
        tile.setParticipant(participant(calls)); // no admin handle
        FrameLayout screen = show(tile);

        // A long press opens the tile's controls, which include the hangup button.
        screen.getChildAt(0).performLongClick();
        screen.findViewById(R.id.button_stream_hangup).performClick();
        // With no admin handle the hangup goes to the participant itself, recorded by the proxy.
        assertTrue(calls.contains("hangup"));
    }

    @Test
    public void tileTakenByAnotherHolderIgnoresTapsAndItsHideTimer() {
        GalvoliaCall.GalvoliaParticipant p = participant(new CopyOnWriteArrayList<>());
        GalvoliaParticipantViewHolder first = new GalvoliaParticipantViewHolder(app, refresh -> true);
        first.setParticipant(p);
        FrameLayout screen = show(first);
        screen.getChildAt(0).performClick(); // controls open, hidden again after 10 s

        // A second holder taking the same participant leaves the first holding none.
        new GalvoliaParticipantViewHolder(app, refresh -> true).setParticipant(p);
        assertNull(first.getParticipant());
        screen.getChildAt(0).performClick();
        // The tap on the detached tile and the 10 s hide timer both run against a holder with no
        // participant; the test passes if neither throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    // ---- audio routing

    @Test
    public void stoppedRoutingHearsNoMoreDeviceEvents() {
        AudioManager am = app.getSystemService(AudioManager.class);
        List<Integer> heard = new CopyOnWriteArrayList<>();
        // Records the device for both presence and activity callbacks.
        AudioRouting.AudioRoutingListener l = new AudioRouting.AudioRoutingListener() {
            public void AudioRouting_onDevicePresent(int device, boolean present) {
                heard.add(device);
            }

            public void AudioRouting_onDeviceActive(int device, boolean active) {
                heard.add(device);
            }
        };
        new AudioRouting(app, am, l).stop();
        // Drops whatever the first routing reported between creation and stop.
        heard.clear();

        AudioRouting next = new AudioRouting(app, am, null); // the next call's routing
        next.routeTospeaker(true);
        next.stop();
        // Routing the next call to the speaker must not reach the first routing's stopped
        // listener.
        assertTrue(heard.isEmpty());
    }
}
