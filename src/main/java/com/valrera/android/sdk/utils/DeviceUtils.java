/*
 * Reads the hardware address of the wlan0 interface and formats it as colon-separated lowercase
 * hex, e.g. bytes 0x02 and 0xAB give "02:ab". Returns an empty string when the interface or
 * address is missing or any exception occurs.
 */
package com.valrera.android.sdk.utils;

import android.content.Context;

import java.net.NetworkInterface;

public class DeviceUtils {

    public static String getMacAddress(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : address) {
                if (builder.length() > 0) {
                    builder.append(":");
                }
                // Masking with 0xff turns the signed byte into 0 to 255, so each byte prints as
                // exactly two hex digits.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
