package welvenex.wait;

import welvenex.container.Container;
import welvenex.docker.DockerFacade;

/**
 * One try at a readiness condition.
 */
public interface Wait {

    WaitResult wait(DockerFacade client, Container container);
}
