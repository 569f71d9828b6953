package dev.tdaily;

import dev.tdaily.stubs.StubServer;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Base of the tests that run the plug-in on the stand-in server: a fresh server root a test,
 * the plug-in loaded from its classes and plugin.yml, the server stopped afterwards.
 */
public abstract class ServerTest {

    @TempDir
    protected Path root;

    protected StubServer server;

    protected StubServer startServer() {
        server = StubServer.start(root.toFile());
        server.loadPlugin(new File("target/classes"));
        return server;
    }

    @AfterEach
    void stopServer() {
        if (server != null && server.isRunning()) server.stop();
    }

    protected static boolean shows(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }
}
