/*
 * Watches the device's default network on Android O and later and reports changes to one static
 * listener as a connection type with address details. start registers a single instance as the
 * default network callback, using a double-checked lock on the class. onAvailable and the loss
 * callbacks set a shared availability flag. onCapabilitiesChanged combines that flag with the
 * capabilities, compares the result with the last reported state, and calls the listener only when
 * something changed. All state is static, so every callback and every start call share it.
 */
package com.galvolia.api;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import java.util.Objects;

@TargetApi(Build.VERSION_CODES.O)
public class NetworkMonitor extends ConnectivityManager.NetworkCallback {
	public static final int SDK_VERSION_O = Build.VERSION_CODES.O;
	private static final String TAG = "GalvoliaNetworkCallback";

	private static NetworkMonitor instance = null;
	private static Context context = null;

	/**
	 * True from onAvailable until onLost or onUnavailable; onCapabilitiesChanged treats the
	 * network as disconnected while it is false.
	 */
	private static boolean networkAvailable = false;
	private static NetworkStateReceiver.NetworkChangeListener changeListener = null;
	/**
	 * The last state passed to the listener, so repeated callbacks with the same result cause no
	 * call.
	 */
	private static NetworkStateReceiver.ConnectionInfo lastState = new NetworkStateReceiver.ConnectionInfo();
	final NetworkRequest request;
	
	public NetworkMonitor() {

			request = new NetworkRequest.Builder()
				.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
				.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
				.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
				.build();
	}
	
	private void registerCallback(Context context) {
		ConnectivityManager connectivityManager =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		connectivityManager.registerDefaultNetworkCallback(this);
	}

	public static void start(final Context context, NetworkStateReceiver.NetworkChangeListener networkchangelistener) {
		// The outer null check skips the lock once registered, and the inner one stops two racing
		// callers from registering twice. Below Android O nothing is registered, but the listener
		// is still stored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && instance == null) {
			synchronized (NetworkMonitor.class) {
				if (instance == null) {
					NetworkMonitor.context = context;
					NetworkMonitor networkMonitor = new NetworkMonitor();
					NetworkMonitor.instance = networkMonitor;

					ConnectivityManager connectivityManager =  (ConnectivityManager)NetworkMonitor.context.getSystemService(Context.CONNECTIVITY_SERVICE);

					connectivityManager.registerDefaultNetworkCallback(networkMonitor);
				}
			}
		}
		// Runs on every call, so a later start replaces the listener even when the monitor is
		// already registered.
		NetworkMonitor.changeListener = networkchangelistener;
	}

	/**
	 * Registers in the same way as start but leaves the listener unchanged.
	 */
	private static void ensureRegistered(Context context) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			return;

		if(instance != null)
			return;

		synchronized (NetworkMonitor.class) {
			if(instance != null)
				return;

			NetworkMonitor.context = context;
			NetworkMonitor networkMonitor = new NetworkMonitor();
			NetworkMonitor.instance = networkMonitor;

			ConnectivityManager connectivityManager =
					(ConnectivityManager)NetworkMonitor.context.getSystemService(Context.CONNECTIVITY_SERVICE);

			connectivityManager.registerDefaultNetworkCallback(networkMonitor);
		}
	}
	
	@Override
	public void onAvailable(Network network) {
			super.onAvailable(network);			
			networkAvailable = true;
	}
	
	
	@Override
	public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
	
		super.onCapabilitiesChanged(network, networkCapabilities);
		Objects.toString(networkCapabilities);
		
		// Connected only when the network offers internet, has been validated, and onAvailable has
		// fired since the last loss.
		boolean connectedOrConnecting = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
				networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
				
		connectedOrConnecting = connectedOrConnecting && networkAvailable;
		networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
		// Only Wi-Fi counts as unmetered; every other transport is reported as metered.
		boolean isNotMetered = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
		networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
		
	
		// Example: a validated Wi-Fi network reported twice yields the same pair both times, so
		// the second callback returns here.
		if(lastState.isConnected == connectedOrConnecting && lastState.isWifi == isNotMetered)
			 return;

		 lastState.isConnected = connectedOrConnecting;
		 lastState.isWifi = isNotMetered;

		// A disconnection is reported with an empty string and zero for both addresses.
		if(false == connectedOrConnecting) {
			changeListener.onNetworkChanged(Galvolia.CONNECTIVITY_DISCONNECTED, "", 0, 0); // no network
			return;
		}
		
		 NetworkStateReceiver.ConnectionInfo info = NetworkStateReceiver.getConnectionInfo(NetworkMonitor.context);
		
		 // Wi-Fi stays 0 whatever its speed; other transports start at 2 and become 3 only when
		 // getConnectionInfo marks the link as fast.
		 int type = 0; //wifi
		 if(!isNotMetered)
			 type = 2; //cellular
		 
		 if(!isNotMetered && info.isFast)
			 type = 3; //fast cellular
		 
		changeListener.onNetworkChanged(type, info.bssid, info.ipAddress, info.gateway);
	
	 }
	
	@Override
	public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
	
		 linkProperties.getInterfaceName();
		 linkProperties.toString();
	
	}
	
	@Override
	public void  onLosing(Network network, int maxMsToLive) {
	
		super.onLosing(network, maxMsToLive);
	
	}
	
	@Override
	public void  onLost(Network network) {
	
		super.onLost(network);
	
		networkAvailable = false;
		// Only a change from connected sends a disconnect, so a loss after an already reported
		// disconnection is silent; isWifi keeps its last value.
		if(!NetworkMonitor.lastState.isConnected)
			return;
		
		NetworkMonitor.lastState.isConnected = false;
		changeListener.onNetworkChanged(Galvolia.CONNECTIVITY_DISCONNECTED, "", 0, 0);
	
	}
	
	@Override
	public void  onUnavailable() {
	
		super.onUnavailable();
		// Handled the same way as onLost.
		networkAvailable = false;
		if(!NetworkMonitor.lastState.isConnected)
			return;
		
		NetworkMonitor.lastState.isConnected = false;
		changeListener.onNetworkChanged(Galvolia.CONNECTIVITY_DISCONNECTED, "", 0, 0);
	
	}
}
