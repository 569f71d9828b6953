package dev.tdaily;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.tdaily.stubs.StubServer;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Base of the tests that run the plug-in on the stand-in server: a fresh server root a test,
 * the plug-in loaded from its classes and plugin.yml, the server stopped afterwards.
 */
public abstract class ServerTest {

    /**
     * JUnit gives each test its own temporary directory, so every server starts on an empty
     * plugins folder.
     */
    @TempDir
    protected Path root;

    protected StubServer server;

    protected StubServer startServer() {
        return startServer(hosts -> { });
    }

    /** Starts the server, lets {@code hosts} add the plug-ins that TDaily hooks (Vault, LuckPerms), then loads TDaily. */
    protected StubServer startServer(Consumer<StubServer> hosts) {
        server = StubServer.start(root.toFile());
        hosts.accept(server);
        server.loadPlugin(new File("target/classes"));
        return server;
    }

    @AfterEach
    void stopServer() {
        // The null check covers a test that failed before starting, and isRunning covers tests
        // that already stopped the server themselves.
        if (server != null && server.isRunning()) server.stop();
    }

    /** Waits up to ten seconds for what the plug-in does off the main thread. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // 200 tries of 50 ms make the ten seconds. The condition is checked once more so that a
        // timeout fails the assertion.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    protected static boolean shows(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }
}
