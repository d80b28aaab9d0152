/*
 * Finds the host port published for an internal port through PortWait and succeeds once a TCP
 * connection to that host and port opens. The socket is closed at once.
 */
package welvenex.wait;

import welvenex.container.Container;
import welvenex.docker.DockerFacade;

import java.io.IOException;
import java.net.Socket;

/**
 * Succeeds once a socket connects to the published port.
 */
public final class PortListeningWait implements Wait {

    private final int port;

    private PortListeningWait(int port) {
        this.port = port;
    }

    public static PortListeningWait portListening(int port) {
        return new PortListeningWait(port);
    }

    @Override
    public WaitResult wait(DockerFacade client, Container container) {
        return new PortWait().wait(port, client, container, (host, hostPort) -> {
            try (Socket socket = new Socket(host, hostPort)) {
                return WaitResult.success();
            }
            catch (IOException e) {
                // A refused connection becomes a failure instead of an exception, so the retry
                // loop keeps trying until its deadline.
                return WaitResult.failure(e.getMessage());
            }
        });
    }
}
