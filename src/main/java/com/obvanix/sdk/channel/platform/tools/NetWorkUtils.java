/*
 * Finds an address for the device by walking its network interfaces and their addresses in the
 * order the system lists them.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetWorkUtils {
    /**
     * This device's first IPv4 address that is not a loopback one; "" when it has none.
     */
    public static String getLocalIpAddress(Context context) {
        try {
            // Both lists are copied with Collections.list, so the loops run over snapshots.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A failure to list the interfaces is logged, and the method falls through to "".
            PlatformLog.e("no network interfaces: " + e);
        }
        return "";
    }
}
