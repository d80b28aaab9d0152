package welvenex.container.spec;

/**
 * A port inside the container to publish; the host port is left to Docker.
 */
public final class PortMappingSpec {

    private final int internalPort;

    private PortMappingSpec(int internalPort) {
        this.internalPort = internalPort;
    }

    public static PortMappingSpec random(int internalPort) {
        return new PortMappingSpec(internalPort);
    }

    public int getInternalPort() {
        return internalPort;
    }
}
