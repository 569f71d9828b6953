/*
 * Adapts a legacy SocketFactory to the driver's current socket factory contract: connecting and
 * both handshake callbacks go to the wrapped legacy factory, while TLS stays with the inherited
 * StandardSocketFactory code.
 */
package dev.tdaily.libs.mysql.jdbc;

import com.mysql.cj.conf.PropertySet;
import com.mysql.cj.log.Log;
import com.mysql.cj.protocol.ServerSession;
import com.mysql.cj.protocol.SocketConnection;
import com.mysql.cj.protocol.StandardSocketFactory;

import java.io.Closeable;
import java.io.IOException;

/**
 * Wraps a mysql-connector-java.jdbc.SocketFactory instance in a
 * mysql-connector-java.cj.api.protocol.SocketFactory.
 */
public class SocketFactoryWrapper extends StandardSocketFactory implements com.mysql.cj.protocol.SocketFactory {
    SocketFactory socketFactory;

    public SocketFactoryWrapper(SocketFactory legacyFactory) {
        this.socketFactory = legacyFactory;
    }

    @Override
    public <T extends Closeable> T connect(String hostname, int portNumber, PropertySet pset, int loginTimeout) throws IOException {
        // The legacy factory gets the settings flattened to Properties; its socket is kept in the
        // inherited rawSocket field that the StandardSocketFactory methods work on.
        this.rawSocket = this.socketFactory.connect(hostname, portNumber, pset.exposeAsProperties());
        return (T) this.rawSocket;
    }

    @Override
    public <T extends Closeable> T performTlsHandshake(SocketConnection socketConnection, ServerSession serverSession, Log log) throws IOException {
        return super.performTlsHandshake(socketConnection, serverSession, log);
    }

    @Override
    public void beforeHandshake() throws IOException {
        // The Socket the legacy callback returns is discarded, so only its side effects and
        // exceptions matter.
        this.socketFactory.beforeHandshake();
    }

    @Override
    public void afterHandshake() throws IOException {
        this.socketFactory.afterHandshake();
    }
}
