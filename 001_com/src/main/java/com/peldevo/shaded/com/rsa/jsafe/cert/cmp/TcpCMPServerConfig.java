package com.peldevo.shaded.com.rsa.jsafe.cert.cmp;

/**
 * Specifies the host and port of a TCP CMP server,
 * as you would need to connect to the server via a TCP socket.
 */
public class TcpCMPServerConfig implements CMPServerConfig {
    private final String host;
    private final int port;

    /**
     * Creates an instance of the <code>TcpCMPServerConfig</code> object with
     * the specified host and port.
     *
     * @param host An IP address or fully-qualified domain name
     * @param port TCP port on which the server is listening
     */
    public TcpCMPServerConfig(String host, int port) {
        // Both values are stored as given. Neither host nor port is checked here, and the final
        // fields keep the instance unchanged after construction.
        this.host = host;
        this.port = port;
    }

    /**
     * Gets the host.
     *
     * @return the host, represented as an IP address (IPv4 or IPv6) or as a fully-qualified domain name
     */
    public String getHost() {
        return host;
    }

    /**
     * Gets the port.
     *
     * @return the TCP port
     */
    public int getPort() {
        return port;
    }

}
