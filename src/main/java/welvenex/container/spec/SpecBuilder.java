/*
 * Wraps a single Spec and returns that same object from build, so calls made after build still
 * change the spec already handed out. A repeated key in property or env replaces the earlier
 * value, while ports and waits accumulate in call order.
 */
package welvenex.container.spec;

import welvenex.wait.Wait;

import java.util.function.Supplier;

/**
 * Fills a Spec.
 */
public final class SpecBuilder {

    private final Spec spec = new Spec();

    private SpecBuilder() {
    }

    public static SpecBuilder create() {
        return new SpecBuilder();
    }

    public SpecBuilder property(String name, Object value) {
        spec.getProperties().put(name, value);
        return this;
    }

    public SpecBuilder port(PortMappingSpec port) {
        spec.getPorts().add(port);
        return this;
    }

    public SpecBuilder waitFor(Wait wait) {
        spec.getWaits().add(wait);
        return this;
    }

    public SpecBuilder env(String name, Supplier<String> value) {
        spec.getEnv().put(name, value);
        return this;
    }

    public Spec build() {
        return spec;
    }
}
