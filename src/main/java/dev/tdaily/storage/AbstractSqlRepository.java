package dev.tdaily.storage;

import dev.tdaily.database.DatabaseManager;
import dev.tdaily.util.PluginLogger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Base for all SQL repository implementations.
 *
 * <p>Provides a single place for boilerplate connection management,
 * error logging, and async execution delegation.</p>
 */
public abstract class AbstractSqlRepository {

    /**
     * Every subclass shares this manager; each async call borrows one connection from it and
     * closes it when the call ends.
     */
    protected final DatabaseManager databaseManager;
    /**
     * All SQL work runs here, never on the calling thread.
     */
    protected final Executor asyncExecutor;
    /**
     * Receives one severe entry per SQLException caught by the helpers below.
     */
    protected final PluginLogger logger;

    protected AbstractSqlRepository(
            @NotNull DatabaseManager databaseManager,
            @NotNull Executor asyncExecutor,
            @NotNull PluginLogger logger) {
        this.databaseManager = databaseManager;
        this.asyncExecutor   = asyncExecutor;
        this.logger          = logger;
    }

    // ── Execution helpers ───────────────────────────────────────

    /**
     * Runs a callable that may throw {@link SQLException} asynchronously.
     *
     * @param callable the SQL work to execute
     * @param <T>      the return type
     * @return a future that completes with the callable's result, or
     *         exceptionally if a {@link SQLException} occurs
     */
    @NotNull
    protected <T> CompletableFuture<T> async(@NotNull SqlFunction<T> callable) {
        // The connection is closed as soon as the callable returns, so a callable must read
        // everything it needs from a ResultSet before returning it.
        return CompletableFuture.supplyAsync(() -> {
            try (Connection conn = databaseManager.getConnection()) {
                return callable.apply(conn);
            } catch (SQLException ex) {
                // Only SQLException is logged here; runtime exceptions from the callable still
                // fail the future but leave no log entry.
                logger.severe("Database error in "
                        + getClass().getSimpleName() + ": " + ex.getMessage(), ex);
                // Wrapping keeps the SQLException as the cause, so callers of join() or
                // exceptionally() can get at it.
                throw new CompletionException(ex);
            }
        }, asyncExecutor);
    }

    /**
     * Runs a void callable that may throw {@link SQLException} asynchronously.
     *
     * @param runnable the SQL work to execute
     * @return a future that completes when done, or exceptionally on failure
     */
    @NotNull
    protected CompletableFuture<Void> asyncVoid(@NotNull SqlConsumer runnable) {
        // Same connection and error rules as async, for work that returns nothing.
        return CompletableFuture.runAsync(() -> {
            try (Connection conn = databaseManager.getConnection()) {
                runnable.accept(conn);
            } catch (SQLException ex) {
                logger.severe("Database error in "
                        + getClass().getSimpleName() + ": " + ex.getMessage(), ex);
                throw new CompletionException(ex);
            }
        }, asyncExecutor);
    }

    // ── Functional interfaces (checked-exception variants) ──────

    /** A function that receives a connection and may throw {@link SQLException}. */
    @FunctionalInterface
    protected interface SqlFunction<T> {
        T apply(Connection conn) throws SQLException;
    }

    /** A consumer that receives a connection and may throw {@link SQLException}. */
    @FunctionalInterface
    protected interface SqlConsumer {
        void accept(Connection conn) throws SQLException;
    }
}
