/*
 * The first four tests check builder rules without starting anything. The others start real Tomcat
 * or Jetty containers through Example.run, which fetches the page on port 8080 and always stops
 * the container. The page is a JSP printing the system properties, so the tests look for servlet
 * variables and java.version in that text.
 */
package welvenex.webcommon;

import static org.junit.Assert.*;
import static welvenex.example.Example.run;

import welvenex.container.ContainerEventType;
import welvenex.deployables.Deployable;
import welvenex.deployables.DeployableType;
import welvenex.docker.DockerFacade;
import welvenex.jetty.JettyContainerBuilder;
import welvenex.tomcat.TomcatContainerBuilder;
import welvenex.wait.LogCheckWait;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WebContainerBuilderTest {

    /**
     * The expression prints the JVM's system property map, whose toString lists key=value pairs.
     */
    private static final byte[] JSP = "<%= System.getProperties() %>".getBytes();
    /**
     * Only the Jetty test uses this directly, to try waits once by hand.
     */
    private final DockerFacade docker = DockerFacade.fromEnvironment();

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private static TomcatContainerBuilder tomcat(DeployableType type) {
        // The file need not exist, because these containers are never started.
        return TomcatContainerBuilder.forDeployable(Deployable.of(new File("app.war"), type));
    }

    private Deployable war() throws IOException {
        File war = folder.newFile("app.war");
        // A zip holding only index.jsp at its root, with no web.xml.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(war))) {
            zip.putNextEntry(new ZipEntry("index.jsp"));
            zip.write(JSP);
        }
        return Deployable.of(war, DeployableType.WAR);
    }

    @Test
    public void deployContextDropsTheSlashes() {
        // Both the leading and the trailing slash are removed, so "/shop/" is stored as "shop".
        assertEquals("shop", tomcat(DeployableType.WAR).deployContext("/shop/").build().getContext());
    }

    @Test(expected = IllegalStateException.class)
    public void nestedContextIsRefused() {
        // The test expects a context holding a slash inside it to fail as soon as it is set,
        // before build.
        tomcat(DeployableType.WAR).deployContext("a/b");
    }

    @Test(expected = IllegalArgumentException.class)
    public void appPathWithoutTrailingSlashIsRefused() {
        // Here the test expects IllegalArgumentException, unlike the IllegalStateException
        // expected from the context and type checks.
        tomcat(DeployableType.WAR).containerAppPath("/webapps");
    }

    @Test(expected = IllegalStateException.class)
    public void jarIsRefused() {
        tomcat(DeployableType.JAR).build();
    }

    @Test
    public void tomcatServesWarUnderContextWithServletVariables() throws IOException {
        StringBuilder events = new StringBuilder();
        String out = run(TomcatContainerBuilder.forDeployable(war()).deployContext("/shop")
                .servletVariable("color", () -> "red").servletVariable("size", () -> "L")
                .on(ContainerEventType.STARTED, tomcat -> events.append("started "))
                .on(ContainerEventType.STOPPED, tomcat -> events.append("stopped")));
        // run puts a newline after the URL, so "/shop/\n" checks that the URL ends with the
        // context path.
        assertTrue(out, out.contains("/shop/\n") && out.contains("color=red") && out.contains("size=L"));
        // STARTED fires at the end of start and STOPPED after remove, giving exactly this order.
        assertEquals("started stopped", events.toString());
    }

    @Test
    public void jettyServesServletVariableAndFailedWaitsSayNo() throws IOException {
        String out = run(JettyContainerBuilder.forDeployable(war()).servletVariable("color", () -> "red")
                .on(ContainerEventType.STARTED, jetty -> {
                    // The handler runs after the container's waits succeeded. Each check is tried
                    // once, not retried, and the test expects neither to hold.
                    assertFalse(ContextPathStatusWait.contextStatus("app", 8080, 404).wait(docker, jetty).isSuccess());
                    assertFalse(LogCheckWait.logMessage("no such line").wait(docker, jetty).isSuccess());
                }));
        assertTrue(out, out.contains("color=red"));
    }

    @Test
    public void jettyServesDirectoryAtRoot() throws IOException {
        File app = folder.newFolder("app");
        Files.write(new File(app, "index.jsp").toPath(), JSP);
        // deployContext("/") is expected to serve the directory at the root.
        assertTrue(run(JettyContainerBuilder.forDeployable(Deployable.of(app, DeployableType.DIR)).deployContext("/")).contains("java.version"));
    }
}
