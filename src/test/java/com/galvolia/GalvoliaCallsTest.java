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
import android.os.Looper;

import com.galvolia.api.Galvolia;
import com.galvolia.calls.api.CallManager;
import com.galvolia.calls.api.GalvoliaCall;
import com.galvolia.calls.api.GalvoliaCallsReceiver;
import com.galvolia.calls.api.CallNotify;
import com.galvolia.calls.api.GalvoliaRingtoneService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Incoming calls: the SDK's call dispatch reaches CallManager, which rings through
 * GalvoliaRingtoneService until the call is answered or declined.
 */
@RunWith(RobolectricTestRunner.class)
public class GalvoliaCallsTest {
    private Application app;

    @Before
    public void setUp() {
        GalvoliaSdkTest.online();
        app = RuntimeEnvironment.getApplication();
        CallManager.getInstance();
    }

    private Intent action(String a, long callid) {
        return new Intent(app, GalvoliaRingtoneService.class).setAction(a).putExtra("callid", callid);
    }

    @Test
    public void incomingCallRingsUntilDeclined() {
        GalvoliaRingtoneService svc = Robolectric.buildService(GalvoliaRingtoneService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GalvoliaRingtoneService.class),
                svc.onBind(new Intent()));

        // an incoming video call as the engine reports it
        Galvolia.on_call(77, 0, 1, "luis", 0x2, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        GalvoliaCall.CallProperties cp = CallManager.getInstance().getActiveCallProperties(77);
        assertNotNull(cp);
        assertEquals("luis", cp.user.getAddress());

        assertEquals(Service.START_STICKY, svc.onStartCommand(action(GalvoliaRingtoneService.START, 77), 0, 1));
        assertSame(svc, cp.notify.service);
        assertNotNull(shadowOf(svc).getLastForegroundNotification());

        // declined from the notification
        Intent decline = new Intent(app, GalvoliaCallsReceiver.class).putExtra(CallNotify.EXTRAS_CALLID, 77L);
        new GalvoliaCallsReceiver().onReceive(app, decline);
        assertTrue(shadowOf(svc).isStoppedBySelf());
        assertNull(CallManager.getInstance().getActiveCallProperties());
    }

    @Test
    public void startForACallThatIsNotActiveStopsTheService() {
        GalvoliaRingtoneService svc = Robolectric.buildService(GalvoliaRingtoneService.class).create().get();

        assertEquals(Service.START_NOT_STICKY, svc.onStartCommand(action(GalvoliaRingtoneService.START, 99), 0, 1));
        assertTrue(shadowOf(svc).isStoppedBySelf());
    }
}
