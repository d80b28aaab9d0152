/*
 * Gathers what a container needs through fluent calls: a name, an image source, a SpecBuilder,
 * files to copy and event handlers. Each call returns the concrete builder through instance(). A
 * subclass's build() reads these through the protected getters to construct its AbstractContainer.
 */
package welvenex.container;

import welvenex.container.spec.CopyFileSpec;
import welvenex.container.spec.SpecBuilder;
import welvenex.naming.Name;
import welvenex.sources.ContainerSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Base for container builders.
 */
public abstract class AbstractContainerBuilder<T extends AbstractContainer<T>, U extends AbstractContainerBuilder<T, U>> {

    /**
     * The name is drawn once per builder, so every container built from the same builder gets the
     * same Docker name.
     */
    private final Name name = Name.random();
    private final ContainerSource source;
    private final SpecBuilder specBuilder;
    /**
     * A LinkedHashSet keeps files in the order they were added. CopyFileSpec has no equals, so
     * adding the same paths twice gives two entries, and both are copied.
     */
    private final Set<CopyFileSpec> toCopy = new LinkedHashSet<>();
    private final Map<ContainerEventType, List<Consumer<? super T>>> eventHandlers = new HashMap<>();

    protected AbstractContainerBuilder(ContainerSource source, SpecBuilder specBuilder) {
        this.source = source;
        this.specBuilder = specBuilder;
    }

    public final U copy(String sourcePath, String targetPath, String targetName) {
        toCopy.add(CopyFileSpec.of(sourcePath, targetPath, targetName));
        return instance();
    }

    public final U env(String name, Supplier<String> value) {
        specBuilder.env(name, value);
        return instance();
    }

    public final U on(ContainerEventType type, Consumer<? super T> handler) {
        // The list is created on the first handler for a type; later handlers are appended and run
        // after it.
        eventHandlers.computeIfAbsent(type, key -> new ArrayList<>()).add(handler);
        return instance();
    }

    public abstract T build();

    protected abstract U instance();

    protected final Name getName() {
        return name;
    }

    protected final ContainerSource getSource() {
        return source;
    }

    protected final SpecBuilder getSpecBuilder() {
        return specBuilder;
    }

    protected final Set<CopyFileSpec> getToCopy() {
        return toCopy;
    }

    protected final Map<ContainerEventType, List<Consumer<? super T>>> getEventHandlers() {
        return eventHandlers;
    }
}
