// Stand-in server runtime: a java.util.logging.Logger that prints "[Name] message" to the server's output.
package dev.tdaily.stubs;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

final class StubLogger extends Logger {

    private static final SimpleFormatter FORMATTER = new SimpleFormatter();

    private final StubServer server;
    private final String prefix;

    StubLogger(StubServer server, String name) {
        super(name, null);
        this.server = server;
        this.prefix = "[" + name + "] ";
        setLevel(Level.INFO);
        setUseParentHandlers(false);
    }

    @Override
    public void log(LogRecord record) {
        if (!isLoggable(record.getLevel())) {
            return;
        }
        String level = record.getLevel() == Level.INFO ? "" : record.getLevel().getName() + ": ";
        // No time is printed and INFO gets no tag, unlike a Bukkit server's console line.
        server.print(prefix + level + FORMATTER.formatMessage(record));
        if (record.getThrown() != null) {
            server.printStackTrace(record.getThrown());
        }
    }
}
