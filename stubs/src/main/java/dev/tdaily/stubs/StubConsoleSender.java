// Stand-in server runtime: the console; it has every permission, and what it is sent is printed as "[console] ...".
package dev.tdaily.stubs;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.command.ConsoleCommandSender;

public final class StubConsoleSender implements ConsoleCommandSender {

    private final StubServer server;
    private final List<String> received = new ArrayList<>();

    StubConsoleSender(StubServer server) {
        this.server = server;
    }

    private void tell(String text) {
        synchronized (received) {
            received.add(text);
        }
        for (String line : Text.lines(text)) {
            server.print("[console] " + line);
        }
    }

    /** Every message sent to the console so far, oldest first, without the "[console] " prefix. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    @Override
    public void sendMessage(String message) {
        tell(message);
    }

    @Override
    public void sendMessage(Component message) {
        tell(Text.plain(message));
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public String toString() {
        return "CONSOLE";
    }
}
