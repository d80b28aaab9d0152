/*
 * Supplies the Jetty-specific settings that WebContainerBuilder.build uses to set up a container:
 * the internal port, the webapps directory, the startup log line to wait for and the environment
 * variable for JVM options. The factory methods start from an empty SpecBuilder, and buildInstance
 * turns the filled spec and the inherited name, source, files and handlers into a JettyContainer.
 */
package welvenex.jetty;

import welvenex.container.spec.SpecBuilder;
import welvenex.deployables.Deployable;
import welvenex.sources.ContainerSource;
import welvenex.sources.NamedContainerSource;
import welvenex.webcommon.WebContainerBuilder;

public final class JettyContainerBuilder extends WebContainerBuilder<JettyContainer, JettyContainerBuilder> {
    /**
     * Internal port that build maps to a random host port and that all three startup waits target.
     */
    private static final int JETTY_PORT = 8080;

    /**
     * Image source used when a caller does not pass one to forDeployable.
     */
    private static final ContainerSource DEFAULT_SOURCE = NamedContainerSource.named("jetty:jre8");

    private JettyContainerBuilder(Deployable deployable, ContainerSource source, SpecBuilder specBuilder) {
        super(deployable, source, specBuilder);
    }

    public static JettyContainerBuilder forDeployable(Deployable deployable) {
        return forDeployable(deployable, DEFAULT_SOURCE);
    }

    public static JettyContainerBuilder forDeployable(Deployable deployable, ContainerSource containerSource) {
        return new JettyContainerBuilder(deployable, containerSource, SpecBuilder.create());
    }

    @Override
    protected JettyContainerBuilder instance() {
        return this;
    }

    @Override
    protected JettyContainer buildInstance(SpecBuilder specBuilder) {
        // Builds the spec only here, after build has added the port, waits, copy and environment
        // entries.
        return new JettyContainer(getName(), getSource(), specBuilder.build(), getToCopy(), getEventHandlers());
    }

    @Override
    protected int defaultPort() {
        return JETTY_PORT;
    }

    @Override
    protected String defaultDeployPath() {
        return "/var/lib/jetty/webapps/";
    }

    @Override
    protected String getStartupLogText() {
        // Log text that build waits for through LogCheckWait before it checks the HTTP status.
        return "Started @";
    }

    @Override
    protected String javaOpts() {
        // Name of the environment variable that build fills with -D options, and only when servlet
        // variables were set.
        return "JAVA_OPTIONS";
    }
}
