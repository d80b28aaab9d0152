/*
 * A mutable holder filled by SpecBuilder, whose package-private constructor keeps others from
 * creating one; AbstractContainer and DockerFacade read it. The getters return the live
 * collections, so changes made through them alter the spec itself.
 */
package welvenex.container.spec;

import welvenex.wait.Wait;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * What a container is made of; env values are read when it is created.
 */
public final class Spec {

    private final Map<String, Object> properties = new HashMap<>();
    private final List<PortMappingSpec> ports = new ArrayList<>();
    private final List<Wait> waits = new ArrayList<>();
    /**
     * Suppliers are called once, by DockerFacade.create, so a value reflects state at creation
     * rather than at configuration.
     */
    private final Map<String, Supplier<String>> env = new HashMap<>();

    Spec() {
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public List<PortMappingSpec> getPorts() {
        return ports;
    }

    public List<Wait> getWaits() {
        return waits;
    }

    public Map<String, Supplier<String>> getEnv() {
        return env;
    }
}
