package welvenex.sources;

import welvenex.docker.DockerFacade;

/**
 * Where an image comes from: image() makes it available and returns its reference.
 */
public interface ContainerSource {

    String image(DockerFacade docker);
}
