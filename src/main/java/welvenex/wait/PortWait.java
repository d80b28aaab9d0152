package welvenex.wait;

import welvenex.container.Container;
import welvenex.docker.DockerFacade;

import java.util.function.BiFunction;

/**
 * Hands the host and the host port published for a container port to a check.
 */
public final class PortWait {

    public WaitResult wait(int port, DockerFacade client, Container container, BiFunction<String, Integer, WaitResult> check) {
        Integer hostPort = client.hostPort(container.getId(), port);
        if (hostPort == null) {
            return WaitResult.failure("No host port for [%s]", port);
        }
        return check.apply(client.host(), hostPort);
    }
}
