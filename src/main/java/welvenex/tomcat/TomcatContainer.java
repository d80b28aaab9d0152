/*
 * Tomcat web container type that only fixes the self-type of WebContainer, so its context lookup
 * and URL formatting are inherited; TomcatContainerBuilder.buildInstance creates it.
 */
package welvenex.tomcat;

import welvenex.container.ContainerEventType;
import welvenex.container.spec.CopyFileSpec;
import welvenex.container.spec.Spec;
import welvenex.naming.Name;
import welvenex.sources.ContainerSource;
import welvenex.webcommon.WebContainer;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public final class TomcatContainer extends WebContainer<TomcatContainer> {

    /**
     * Protected in a final class, so only code in this package, such as the builder, can create
     * instances.
     */
    protected TomcatContainer(Name name, ContainerSource source, Spec spec, Set<CopyFileSpec> toCopy, Map<ContainerEventType, List<Consumer<? super TomcatContainer>>> eventHandlers) {
        super(name, source, spec, toCopy, eventHandlers);
    }

    @Override
    protected TomcatContainer instance() {
        return this;
    }

}
