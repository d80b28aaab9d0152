/*
 * Supplies the Tomcat-specific values that WebContainerBuilder.build needs: the internal port, the
 * webapps directory the deployable is copied into, the startup log text and the environment
 * variable for JVM options. The factory methods pair a deployable with an image source and an
 * empty SpecBuilder, and buildInstance wraps the finished spec and the inherited state in a
 * TomcatContainer.
 */
package welvenex.tomcat;

import welvenex.container.spec.SpecBuilder;
import welvenex.deployables.Deployable;
import welvenex.sources.ContainerSource;
import welvenex.sources.NamedContainerSource;
import welvenex.webcommon.WebContainerBuilder;

public final class TomcatContainerBuilder extends WebContainerBuilder<TomcatContainer, TomcatContainerBuilder> {
    /**
     * Internal port that build maps to a random host port and that the port, log and HTTP waits
     * all use.
     */
    private static final int TOMCAT_PORT = 8080;

    /**
     * Image source used by the one-argument forDeployable.
     */
    private static final ContainerSource DEFAULT_SOURCE = NamedContainerSource.named("tomcat:8-jre8");

    private TomcatContainerBuilder(Deployable deployable, ContainerSource source, SpecBuilder specBuilder) {
        super(deployable, source, specBuilder);
    }

    public static TomcatContainerBuilder forDeployable(Deployable deployable) {
        return forDeployable(deployable, DEFAULT_SOURCE);
    }

    public static TomcatContainerBuilder forDeployable(Deployable deployable, ContainerSource containerSource) {
        return new TomcatContainerBuilder(deployable, containerSource, SpecBuilder.create());
    }

    @Override
    protected TomcatContainerBuilder instance() {
        return this;
    }

    @Override
    protected TomcatContainer buildInstance(SpecBuilder specBuilder) {
        // The spec is built here, after build has added ports, waits, the file copy and the
        // environment settings.
        return new TomcatContainer(getName(), getSource(), specBuilder.build(), getToCopy(), getEventHandlers());
    }

    @Override
    protected int defaultPort() {
        return TOMCAT_PORT;
    }

    @Override
    protected String defaultDeployPath() {
        return "/usr/local/tomcat/webapps/";
    }

    @Override
    protected String getStartupLogText() {
        // Log text that the LogCheckWait added in build waits for.
        return "Server startup";
    }

    @Override
    protected String javaOpts() {
        // Environment variable that build sets to the joined -D options when servlet variables
        // exist.
        return "CATALINA_OPTS";
    }
}
