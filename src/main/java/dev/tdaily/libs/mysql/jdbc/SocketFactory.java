package dev.tdaily.libs.mysql.jdbc;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Properties;

/**
 * Interface for socket factory class - deprecated, only supported for backward
 * compatibility.
 *
 * @deprecated Use {@link dev.tdaily.libs.mysql.cj.protocol.SocketFactory}
 */
@Deprecated
public interface SocketFactory {
    /**
     * Called by the driver after issuing the MySql protocol handshake. This method
     * may throw an unchecked exception, which will fail the connection.
     *
     * @return socket
     * @throws SocketException if a socket exception occurs
     * @throws IOException     if an I/O exception occurs
     */
    Socket afterHandshake() throws SocketException, IOException;

    /**
     * Called by the driver immediately before issuing the MySql protocol handshake.
     *
     * @return socket
     * @throws SocketException if a socket exception occurs
     * @throws IOException     if an I/O exception occurs
     */
    Socket beforeHandshake() throws SocketException, IOException;

    /**
     * Creates a socket connected to the given host and port. In most cases you
     * would simply say:
     *
     * <pre>
     * return new Socket(hostname, portNumber);
     * </pre>
     *
     * @param hostname
     *            host
     * @param portNumber
     *            port number
     * @param props
     *            properties
     * @return socket
     * @throws SocketException if a socket exception occurs
     * @throws IOException     if an I/O exception occurs
     */
    Socket connect(String hostname, int portNumber, Properties props) throws SocketException, IOException;
}
