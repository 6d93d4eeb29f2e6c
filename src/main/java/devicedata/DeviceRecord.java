/*
 * Value record for a device entry, compared on key, status, value, suffix and version, with a
 * compact key-string form.
 */
package devicedata;

import android.text.TextUtils;

import java.util.Arrays;

public final class DeviceRecord {
  /**
   * Status codes used here; toKeyString appends the value only for "V".
   */
  public static final String[] statusCodes = new String[]{"V", "O", "0"};
  public String key;
  public String status;
  public String value;
  public long timestamp;
  public int version = 0x1;
  public String suffix;

  /**
   * An empty status counts as "0"; e.g. key "a" with status "V", value "x" and suffix "s" gives
   * "a|Vxs", while a null status with no suffix gives "a|0".
   */
  public final String toKeyString() {
    String currentStatus = !TextUtils.isEmpty(status) ? status : "0";
    StringBuilder builder = new StringBuilder();
    builder.append(key).append("|").append(currentStatus);
    if ("V".equals(currentStatus)) {
      builder.append(value);
    }
    if (!TextUtils.isEmpty(suffix)) {
      builder.append(suffix);
    }
    return builder.toString().trim();
  }

  /**
   * timestamp is ignored, and a null status differs from "0" here even though toKeyString treats
   * the two alike.
   */
  public final boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null) {
      return false;
    }
    if (DeviceRecord.class != object.getClass()) {
      return false;
    }
    DeviceRecord device = ((DeviceRecord) object);
    if (version != device.version) {
      return false;
    }
    if (!TextUtils.equals(key, device.key)) {
      return false;
    }
    if (!TextUtils.equals(status, device.status)) {
      return false;
    }
    if (!TextUtils.equals(value, device.value)) {
      return false;
    }
    if (suffix == device.suffix || (suffix != null && suffix.equals(device.suffix))) {
      return true;
    }
    return false;
  }

  public final int hashCode() {
    return Arrays.hashCode(new Object[]{key, status, value, suffix, version});
  }
}
