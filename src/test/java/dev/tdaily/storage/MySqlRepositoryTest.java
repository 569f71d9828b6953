/*
 * Reruns every SqliteRepositoryTest case against a MySQL-type database by overriding config(),
 * with connection details from the TDAILY_MYSQL_* environment variables. It also replaces the
 * failed-open case with a login under a wrong password. password() is the gate: its assumption
 * aborts the caller as skipped when the host variable is unset. needsServer calls it once before
 * any test, so the whole class is skipped instead of failing.
 */
package dev.tdaily.storage;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import dev.tdaily.config.DatabaseConfig;
import dev.tdaily.database.DatabaseManager;

import java.sql.SQLException;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The MySQL backend as RepositoryFactory builds it, on the MariaDB server that .ci/run starts and
 * names in TDAILY_MYSQL_*: the SQLite cases again, and a wrong password. Skipped where those are
 * unset.
 */
public class MySqlRepositoryTest extends SqliteRepositoryTest {

    /** A config.yml whose database section points at the server, with the given password. */
    public static YamlConfiguration mysqlConfig(String password) {
        YamlConfiguration config = new YamlConfiguration();
        config.set("database.type", "mysql");
        config.set("database.mysql.host", System.getenv("TDAILY_MYSQL_HOST"));
        // The port has to be set and numeric whenever the host is, since it is parsed here.
        config.set("database.mysql.port", Integer.parseInt(System.getenv("TDAILY_MYSQL_PORT")));
        config.set("database.mysql.database", System.getenv("TDAILY_MYSQL_DATABASE"));
        config.set("database.mysql.username", System.getenv("TDAILY_MYSQL_USER"));
        config.set("database.mysql.password", password);
        return config;
    }

    public static String password() {
        assumeTrue(System.getenv("TDAILY_MYSQL_HOST") != null, "TDAILY_MYSQL_* unset: no MariaDB server");
        return System.getenv("TDAILY_MYSQL_PASSWORD");
    }

    @BeforeAll
    static void needsServer() {
        password();
    }

    @Override
    DatabaseConfig config() {
        return new DatabaseConfig(mysqlConfig(password()).getConfigurationSection("database"), dir.toString());
    }

    @Override
    @Test
    void aFailedOpenThrowsAndShutdownStaysSafe() {
        // Prefixing the real password guarantees a different one, so the server rejects the login
        // and its "Access denied" text must reach the exception message.
        YamlConfiguration wrong = mysqlConfig("wrong-" + password());
        DatabaseManager broken = new DatabaseManager(
                new DatabaseConfig(wrong.getConfigurationSection("database"), dir.toString()), logger());
        RuntimeException error = assertThrows(RuntimeException.class, broken::initialise);
        assertTrue(error.getMessage().contains("Access denied"), error.getMessage());
        // Shutdown after a failed initialise must not throw, and afterwards getConnection still
        // reports SQLException instead of handing out a connection.
        broken.shutdown();
        assertThrows(SQLException.class, broken::getConnection);
    }
}
