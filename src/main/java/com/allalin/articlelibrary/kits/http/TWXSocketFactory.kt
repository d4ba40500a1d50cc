/*
 * A SocketFactory that wraps another factory. Every createSocket overload gets its socket from
 * delegate and passes it through configure before returning it, so no path hands out a socket with
 * Nagle's algorithm still on.
 */
package com.allalin.articlelibrary.kits.http

import java.net.InetAddress
import java.net.Socket
import javax.net.SocketFactory

/**
 * Makes the HTTP client's sockets through [delegate], with Nagle's algorithm off for small requests.
 */
class TWXSocketFactory(private val delegate: SocketFactory) : SocketFactory() {

    private fun configure(socket: Socket): Socket {
        // For the no-argument overload the option is set before connecting. The other overloads
        // return connected sockets, where it applies from that point on.
        socket.tcpNoDelay = true
        return socket
    }

    /**
     * Unconnected socket; the HTTP client connects it after it is returned.
     */
    override fun createSocket(): Socket = configure(delegate.createSocket())

    /**
     * Host names are resolved by the delegate.
     */
    override fun createSocket(host: String?, port: Int): Socket = configure(delegate.createSocket(host, port))

    override fun createSocket(host: String?, port: Int, localHost: InetAddress?, localPort: Int): Socket =
        configure(delegate.createSocket(host, port, localHost, localPort))

    override fun createSocket(host: InetAddress?, port: Int): Socket = configure(delegate.createSocket(host, port))

    override fun createSocket(address: InetAddress?, port: Int, localAddress: InetAddress?, localPort: Int): Socket =
        configure(delegate.createSocket(address, port, localAddress, localPort))
}
