/*
 * Jetty web container type that adds nothing to WebContainer beyond fixing its self-type, so
 * context lookup and URL formatting come from the superclass; JettyContainerBuilder.buildInstance
 * creates it.
 */
package welvenex.jetty;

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

public final class JettyContainer extends WebContainer<JettyContainer> {

    /**
     * Protected in a final class, so only code in this package, such as the builder, can construct
     * one.
     */
    protected JettyContainer(Name name, ContainerSource source, Spec spec, Set<CopyFileSpec> toCopy, Map<ContainerEventType, List<Consumer<? super JettyContainer>>> eventHandlers) {
        super(name, source, spec, toCopy, eventHandlers);
    }

    @Override
    protected JettyContainer instance() {
        return this;
    }

}
