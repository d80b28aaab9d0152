/*
 * Builds a web container by copying a WAR or directory into the server's webapps directory,
 * publishing its port with readiness checks and passing JVM system properties. Subclasses supply
 * the port, deploy directory, startup log text, options variable name and the final construction
 * step. The context and deploy file name start from the deployable's base name and can be
 * overridden with the fluent setters. Those setters have to be called before build, which turns
 * the collected settings into spec entries and calls buildInstance.
 */
package welvenex.webcommon;

import com.google.common.base.Preconditions;

import welvenex.container.AbstractContainerBuilder;
import welvenex.container.spec.PortMappingSpec;
import welvenex.container.spec.SpecBuilder;
import welvenex.deployables.Deployable;
import welvenex.deployables.DeployableType;
import welvenex.sources.ContainerSource;
import welvenex.wait.LogCheckWait;
import welvenex.wait.PortListeningWait;

import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WebContainerBuilder<T extends WebContainer<T>, U extends WebContainerBuilder<T, U>> extends AbstractContainerBuilder<T, U> {

    private final static Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    private final Deployable deployable;
    /**
     * Property names mapped to suppliers; the values are read only when the JVM options string is
     * produced.
     */
    private final Map<String, Supplier<String>> servletVariables;
    private String deployContext;
    /**
     * File or directory name inside the deploy directory; for the root context it is "ROOT" while
     * the context is empty.
     */
    private String deployFileName;
    private String containerAppPath;

    protected WebContainerBuilder(Deployable deployable, ContainerSource source, SpecBuilder specBuilder) {
        super(source, specBuilder);
        // Calls the subclass override from the superclass constructor; this works only because the
        // overrides return constants and do not read subclass fields.
        this.containerAppPath = defaultDeployPath();
        this.deployable = deployable;
        // "shop.war" gives context and file name "shop"; a directory name without an extension is
        // used unchanged.
        this.deployContext = FilenameUtils.getBaseName(deployable.getPath().getName());
        this.deployFileName = deployContext;
        this.servletVariables = new HashMap<>();
    }

    abstract protected String defaultDeployPath();
    abstract protected int defaultPort();
    abstract protected String getStartupLogText();
    abstract protected String javaOpts();
    abstract protected T buildInstance(SpecBuilder specBuilder);

    public final U containerAppPath(String containerAppPath) {
        // The directory must end in "/" for deployment; a null argument fails with a
        // NullPointerException here.
        Preconditions.checkArgument(containerAppPath.endsWith("/"), "Container App Path must end with /");
        this.containerAppPath = containerAppPath;
        return instance();
    }

    /**
     * Only one leading and one trailing slash are removed: "/shop/" becomes "shop", "/" becomes ""
     * and is deployed as ROOT, while "a/b" or "//x" leave a slash and throw.
     */
    public final U deployContext(String deployContext) {
        this.deployContext = deployContext;
        if (this.deployContext.startsWith("/")) {
            this.deployContext = this.deployContext.substring(1);
        }
        if (this.deployContext.endsWith("/")) {
            this.deployContext = this.deployContext.substring(0, this.deployContext.length() - 1);
        }
        if (this.deployContext.contains("/")) {
            throw new IllegalStateException("Next contexts are not supported");
        }
        this.deployFileName = this.deployContext;
        if (this.deployContext.isEmpty()) {
            deployFileName = "ROOT";
        }
        return instance();
    }

    public final U servletVariable(String name, Supplier<String> value) {
        // A second call with the same name replaces the earlier supplier.
        servletVariables.put(name, value);
        return instance();
    }

    protected final Deployable getDeployable() {
        return deployable;
    }

    protected final String getContainerAppPath() {
        return containerAppPath;
    }

    protected final String getDeployContext() {
        return deployContext;
    }

    @Override
    public final T build() {
        // The type is checked only at build, so an unsupported deployable is accepted by the
        // factory methods and setters.
        Preconditions.checkState(deployable.getType() == DeployableType.WAR || deployable.getType() == DeployableType.DIR,
                "Can only deploy directories or WARs");
        final String sourcePath = deployable.getPath().getAbsolutePath();
        LOG.debug("Deploying: [{}]: [{}]", deployable.getType(), sourcePath);
        // WebContainer.getContext reads this back under the same key.
        getSpecBuilder().property("context", deployContext);
        // The host side of the port is random, and readiness needs the port to be listening, the
        // startup text to be logged and a GET on the context to return 200.
        getSpecBuilder().port(PortMappingSpec.random(defaultPort()))
                .waitFor(PortListeningWait.portListening(defaultPort()))
                .waitFor(LogCheckWait.logMessage(getStartupLogText()))
                .waitFor(ContextPathStatusWait.contextStatus(getDeployContext(), defaultPort(), 200));
        // A WAR lands as "<name>.war", a directory as "<name>": the servers serve either at /<name>.
        copy(sourcePath, getContainerAppPath(), deployable.getType() == DeployableType.WAR ? deployFileName + ".war" : deployFileName);
        // With no variables, the options variable is left unset, so the image's own value is not
        // replaced.
        if (!servletVariables.isEmpty()) {
            env(javaOpts(), new ServletVariableProvider(servletVariables));
        }
        return buildInstance(getSpecBuilder());
    }

    /**
     * Holds a reference to the builder's map rather than a copy, so entries added later still
     * appear when get is called.
     */
    private static final class ServletVariableProvider implements Supplier<String> {

        private final Map<String, Supplier<String>> servletVariables;

        protected ServletVariableProvider(Map<String, Supplier<String>> servletVariables) {
            this.servletVariables = servletVariables;
        }

        @Override
        public String get() {
            // For a -> "1" and b -> "x" this yields "-Da=1 -Db=x", in HashMap iteration order;
            // values are not quoted, so a space inside a value splits the option.
            return servletVariables.entrySet().stream().map(e -> String.format("-D%s=%s", e.getKey(), e.getValue().get())).collect(Collectors.joining(" "));
        }
    }
}
