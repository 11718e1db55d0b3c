/*
 * Formats an Instant with a given pattern in the JVM's default time zone, returning an empty
 * string for null; the two constants are date-only and second-level patterns.
 */
package kd.fi.arapcommon.util;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import kd.sdk.annotation.SdkDeprecated;

public class InstantUtils {

  public static final String DAY_TIME_FORMAT = "yyyy-MM-dd";

  public static final String SECOND_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

  @SdkDeprecated
  public static String getInstantString(Instant instant, String format) {
    if (EmptyUtils.isEmpty(instant)) {
      return "";
    }
    // An Instant has no zone of its own, so the formatter is given the system default zone; the
    // same Instant can print differently on servers set to different zones.
    DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern(format).withZone(ZoneId.systemDefault());
    return timeFormatter.format(instant);
  }
}
