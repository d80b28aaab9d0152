package welvenex.example;

import welvenex.deployables.Deployable;
import welvenex.deployables.DeployableType;
import welvenex.docker.DockerFacade;
import welvenex.jetty.JettyContainerBuilder;
import welvenex.tomcat.TomcatContainerBuilder;
import welvenex.webcommon.WebContainer;
import welvenex.webcommon.WebContainerBuilder;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Scanner;

/**
 * Example tomcat|jetty PATH CONTEXT [NAME=VALUE...]: runs the web app at PATH under CONTEXT with
 * those servlet variables, prints its URL and page, and stops it.
 */
public final class Example {

    public static void main(String[] args) throws IOException {
        File path = new File(args[1]);
        Deployable deployable = Deployable.of(path, path.isDirectory() ? DeployableType.DIR : path.getName().endsWith(".war") ? DeployableType.WAR : DeployableType.JAR);
        WebContainerBuilder<?, ?> builder = args[0].equals("tomcat") ? TomcatContainerBuilder.forDeployable(deployable) : JettyContainerBuilder.forDeployable(deployable);
        builder.deployContext(args[2]);
        for (int i = 3; i < args.length; i++) {
            String[] variable = args[i].split("=", 2);
            builder.servletVariable(variable[0], () -> variable[1]);
        }
        System.out.println(run(builder));
    }

    /**
     * Starts the container; gives its URL and, on the next line, its page.
     */
    public static String run(WebContainerBuilder<?, ?> builder) throws IOException {
        WebContainer<?> container = builder.build().start(DockerFacade.fromEnvironment());
        try {
            String url = container.httpFormat(8080);
            try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
                return url + "\n" + page.useDelimiter("\\A").next();
            }
        }
        finally {
            container.stop();
        }
    }
}
