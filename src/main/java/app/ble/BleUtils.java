/*
 * Provides a shared cached thread pool and a lowercase hex formatter for byte arrays.
 */
package app.ble;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

    public abstract class BleUtils{
        public static final ExecutorService executor = Executors.newCachedThreadPool();

        /**
         * Writes two digits per byte, with a leading zero where needed: {0x0A, 0xFF} gives "0aff".
         * Null or empty input returns null, not an empty string.
         */
        public static String bytesToHex(byte[] data) {
            StringBuilder builder = new StringBuilder();
            if (data == null || data.length == 0) {
                return null;
            }
            for (byte b : data) {
                String temp = Integer.toHexString(b & 255);
                if (temp.length() < 2) {
                    builder.append(0);
                }
                builder.append(temp);
            }
            return builder.toString();
        }
    }
