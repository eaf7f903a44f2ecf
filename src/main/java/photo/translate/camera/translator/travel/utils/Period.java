package photo.translate.camera.translator.travel.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An ISO-8601 period such as "P1W", "P3M" or "P1Y2M10D", as Play returns subscription and trial
 * periods. Like java.time.Period, weeks are kept as days (P1W has 7 days).
 */
public class Period {

    public static class DateTimeParseException extends RuntimeException {
        public DateTimeParseException(String message) {
            super(message);
        }
    }

    private static final Pattern PATTERN = Pattern.compile(
            "([-+]?)P(?:([-+]?[0-9]+)Y)?(?:([-+]?[0-9]+)M)?(?:([-+]?[0-9]+)W)?(?:([-+]?[0-9]+)D)?",
            Pattern.CASE_INSENSITIVE);

    private final int years;
    private final int months;
    private final int days;

    private Period(int years, int months, int days) {
        this.years = years;
        this.months = months;
        this.days = days;
    }

    /**
     * Throws DateTimeParseException for text that is not a period, "" and "P" included.
     */
    public static Period parse(String text) {
        Matcher m = PATTERN.matcher(text);
        if (!m.matches() || (m.group(2) == null && m.group(3) == null && m.group(4) == null && m.group(5) == null)) {
            throw new DateTimeParseException("Text cannot be parsed to a Period: " + text);
        }
        int sign = "-".equals(m.group(1)) ? -1 : 1;
        try {
            return new Period(sign * toInt(m.group(2)), sign * toInt(m.group(3)),
                    sign * (toInt(m.group(4)) * 7 + toInt(m.group(5))));
        } catch (NumberFormatException e) {
            throw new DateTimeParseException("Text cannot be parsed to a Period: " + text);
        }
    }

    private static int toInt(String group) {
        return group == null ? 0 : Integer.parseInt(group);
    }

    public int getYears() {
        return years;
    }

    public int getMonths() {
        return months;
    }

    public int getDays() {
        return days;
    }
}
