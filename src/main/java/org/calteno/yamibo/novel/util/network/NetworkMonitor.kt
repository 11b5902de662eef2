/*
 * Turns ConnectivityManager callbacks for internet-capable networks into a Boolean flow. It sends
 * the current state first, true whenever a network becomes available, and a fresh reading whenever
 * one is lost. Repeated values are dropped, and the callback is unregistered when collection
 * stops.
 */
package org.calteno.yamibo.novel.util.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Whether the device has a network, as a flow that starts with the current state.
 */
object NetworkMonitor {
    fun observeNetwork(context: Context): Flow<Boolean> = callbackFlow {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        fun current(): Boolean = manager.activeNetworkInfo?.isConnected == true
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                trySend(true)
            }

            override fun onLost(network: Network) {
                // Another network may still be up, so a loss re-reads the active network instead
                // of sending false.
                trySend(current())
            }
        }
        manager.registerNetworkCallback(
            NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
            callback
        )
        // Sent after registering, so a collector gets a value even if no callback ever fires.
        trySend(current())
        awaitClose { manager.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged()
}
