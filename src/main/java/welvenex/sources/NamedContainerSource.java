/*
 * An image source that pulls the named image each time image() is called, which is every container
 * start, and then returns that same name for create.
 */
package welvenex.sources;

import welvenex.docker.DockerFacade;

/**
 * An image pulled by its name.
 */
public final class NamedContainerSource implements ContainerSource {

    private final String image;

    private NamedContainerSource(String image) {
        this.image = image;
    }

    public static NamedContainerSource named(String image) {
        return new NamedContainerSource(image);
    }

    @Override
    public String image(DockerFacade docker) {
        docker.pull(image);
        return image;
    }
}
