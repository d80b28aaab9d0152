/*
 * Base for servlet containers that exposes the deploy context stored in the container properties
 * and builds an HTTP URL template from it. WebContainerBuilder.build stores the context under
 * "context", and both methods read that value.
 */
package welvenex.webcommon;

import com.google.common.base.Strings;

import welvenex.container.AbstractContainer;
import welvenex.container.ContainerEventType;
import welvenex.container.spec.CopyFileSpec;
import welvenex.container.spec.Spec;
import welvenex.naming.Name;
import welvenex.sources.ContainerSource;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public abstract class WebContainer<T extends WebContainer<T>> extends AbstractContainer<T> {

    protected WebContainer(Name name, ContainerSource source, Spec spec, Set<CopyFileSpec> toCopy, Map<ContainerEventType, List<Consumer<? super T>>> eventHandlers) {
        super(name, source, spec, toCopy, eventHandlers);
    }

    public final String getContext() {
        // Reads the property that WebContainerBuilder.build sets from its normalised deploy
        // context, which has no slashes at either end.
        return (String) getProperties().get("context");
    }

    public final String httpFormat(int internalPort) {
        String httpFormat = format("http://%HOST%:%EPORT%/", internalPort);
        String context = getContext();
        // Null, empty or "/" means the root deployment, so the base ending in "/" stays as it is;
        // context "app" turns it into the base plus "app/".
        if (!Strings.isNullOrEmpty(context) && !context.equals("/")) {
            httpFormat = String.format("%s%s/", httpFormat, context);
        }
        return httpFormat;
    }
}
