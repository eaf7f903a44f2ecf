package photo.translate.camera.translator.travel.utils;

/**
 * One line of SimpleLogger's buffer: its level and text.
 */
public class LogItem {

    public enum LogLevel {
        ERROR,
        WARNING
    }

    private final LogLevel level;
    private final String msg;

    public LogItem(LogLevel level, String msg) {
        this.level = level;
        this.msg = msg;
    }
}
