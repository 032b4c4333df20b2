package com.dorvenor.chatvideo.fragment;

import androidx.activity.result.ActivityResultCallback;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.scheduler.RequirementsWatcher;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.RandomTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionUtil;
import com.google.android.exoplayer2.util.ListenerSet;

import java.util.Map;

// Reenvía cada callback al objeto guardado en target.
public final class ForwardingCallback implements ActivityResultCallback, SynchronizationGuard.CriticalSection,
        ListenerSet.Event, RequirementsWatcher.Listener, TrackSelectionUtil.AdaptiveTrackSelectionFactory {

    /**
     * Every callback casts this object to the type its interface needs, so an instance only works
     * through the interface matching its target; any other use throws ClassCastException.
     */
    public final Object target;

    public ForwardingCallback(Object obj) {
        this.target = obj;
    }

    @Override
    public void onActivityResult(Object obj) {
        // target must be a ChatFragment, and the result must be a Map, as a multiple-permission
        // request returns.
        ChatFragment.handlePermissionsResult((ChatFragment) this.target, (Map) obj);
    }

    @Override
    public Object execute() {
        ((Uploader) target).i.resetClientMetrics();
        return null;
    }
    @Override
    public void invoke(Object obj) {
        ((AnalyticsListener) obj).onDrmKeysRemoved((AnalyticsListener.EventTime) target);
    }

    @Override
    public void onRequirementsStateChanged(RequirementsWatcher t, int i) {
        // target must be a DownloadManager here.
        DownloadManager downloadManager = (DownloadManager) this.target;
        int maxParallelDownloads = DownloadManager.DEFAULT_MAX_PARALLEL_DOWNLOADS;
        downloadManager.b(t, i);
    }

    @Override
    public final ExoTrackSelection createAdaptiveTrackSelection(ExoTrackSelection.Definition definition) {
        RandomTrackSelection.Factory factory = (RandomTrackSelection.Factory) target;
        // Dereferences factory, so a null target fails here with NullPointerException.
        factory.getClass();
        return new RandomTrackSelection(definition.group, definition.tracks, definition.type, factory.a);
    }
}
