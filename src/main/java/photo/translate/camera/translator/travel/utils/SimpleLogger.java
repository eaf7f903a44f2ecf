/*
 * Keeps a bounded in-memory list of log entries that other code appends to and reads back as an
 * array snapshot. Appends are dropped unless writing has been switched on through setIsWriteLogs.
 */
package photo.translate.camera.translator.travel.utils;

import java.util.LinkedList;

public class SimpleLogger {
	
	final static int MAXLOGENTRIES	= 1000; 
	
	private static final LinkedList<LogItem> logbuffer = new LinkedList<>();
	private static boolean isWriteLogs = false;

    public synchronized static void clearLog(){
		logbuffer.clear();
	}
	
	public static void setIsWriteLogs(boolean isWriteLogs){
		SimpleLogger.isWriteLogs = isWriteLogs;
	}
	
	public static boolean getIsWriteLogs(){
		return isWriteLogs;
	}

    public synchronized static LogItem[] getlogbuffer(){
		return logbuffer.toArray(new LogItem[logbuffer.size()]);
	}

    synchronized static void newLogItem(LogItem logItem, boolean cachedLine){
        if(!isWriteLogs) return;
		if(cachedLine)
			logbuffer.addFirst(logItem);
		else
			logbuffer.addLast(logItem);
		// Trimming waits until there are more than 1500 entries, then cuts back to 1000 from the
		// front. The oldest entries go first, together with any cached lines placed at the front.
		if(logbuffer.size() > MAXLOGENTRIES+500) {
			while (logbuffer.size() > MAXLOGENTRIES) {
				logbuffer.removeFirst();
			}
		}
	}

	static void newLogItem(LogItem logItem){
		newLogItem(logItem, false);
	}

    public static void logError(String msg) {
	    newLogItem(new LogItem(LogItem.LogLevel.ERROR, msg));
    }
    public static void logWarning(String msg) {
	    newLogItem(new LogItem(LogItem.LogLevel.WARNING, msg));
    }
}
