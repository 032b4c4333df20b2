package com.dorvenor.chatvideo.dialog;

import android.util.Pair;
import android.widget.Button;

import com.dorvenor.chatvideo.model.Usuario;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.OfflineLicenseHelper;
import com.google.android.exoplayer2.drm.WidevineUtil;
import com.google.android.exoplayer2.util.Assertions;
import com.google.common.util.concurrent.SettableFuture;
import com.google.firebase.perf.logging.AndroidLogger;
import com.google.firebase.perf.transport.TransportManager;
import com.google.firebase.perf.v1.ApplicationProcessState;
import com.google.firebase.perf.v1.GaugeMetric;
import com.google.firebase.perf.v1.PerfMetric;
import com.linkedin.android.spyglass.suggestions.SuggestionsAdapter;
import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.ui.RichEditorView;

/**
 * One Runnable for several unrelated tasks. kind picks the branch and fixes the types expected in
 * target, first and second; a mismatch fails with ClassCastException.
 */
public final class DispatchRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;

    public DispatchRunnable(int i, Object obj, Object obj2, Object obj3) {
        this.kind = i;
        this.target = obj;
        this.first = obj2;
        this.second = obj3;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // toggleTopicSubscription reads the database, so this kind must run off the main
            // thread.
            case 0:
                ((UserDialog) this.target).toggleTopicSubscription((Usuario) this.first, (Button) this.second);
                return;
            case 1:
                OfflineLicenseHelper offlineLicenseHelper = (OfflineLicenseHelper) this.target;
                SettableFuture settableFuture = (SettableFuture) this.first;
                DrmSession drmSession = (DrmSession) this.second;
                DrmSessionEventListener.EventDispatcher eventDispatcher = offlineLicenseHelper.e;
                // A null remaining duration fails checkNotNull and reaches the future as an
                // exception. The session is released in every case.
                try {
                    settableFuture.set((Pair) Assertions.checkNotNull(WidevineUtil.getLicenseDurationRemainingSec(drmSession)));
                } catch (Throwable th) {
                    settableFuture.setException(th);
                } finally {
                    drmSession.release(eventDispatcher);
                }
                return;
            case 2:
                TransportManager transportManager = (TransportManager) this.target;
                GaugeMetric gaugeMetric = (GaugeMetric) this.first;
                ApplicationProcessState applicationProcessState = (ApplicationProcessState) this.second;
                AndroidLogger androidLogger = TransportManager.r;
                transportManager.e(PerfMetric.newBuilder().setGaugeMetric(gaugeMetric), applicationProcessState);
                return;
            // Any kind other than 0 to 2 is treated as the suggestions case. Nothing happens while
            // the editor has no adapter.
            default:
                RichEditorView richEditorView = (RichEditorView) this.target;
                SuggestionsResult suggestionsResult = (SuggestionsResult) this.first;
                String str = (String) this.second;
                SuggestionsAdapter suggestionsAdapter = richEditorView.f;
                if (suggestionsAdapter != null) {
                    suggestionsAdapter.addSuggestions(suggestionsResult, str, richEditorView.a);
                    return;
                }
                return;
        }
    }
}
