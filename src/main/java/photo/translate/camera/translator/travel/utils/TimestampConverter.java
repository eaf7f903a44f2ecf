/*
 * Converts between nullable epoch-millisecond Long values and Date objects, passing null straight
 * through in both directions.
 */
package photo.translate.camera.translator.travel.utils;

import java.util.Date;

public class TimestampConverter {
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
