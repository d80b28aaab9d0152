/*
 * Readiness check that passes once an HTTP GET on the deployed context returns an expected status
 * code. The wait delegates to PortWait with the internal port. PortWait gives the callback the
 * host and mapped host port, and the callback builds the URL, sends the request and compares the
 * response code. I/O errors become failed results rather than exceptions.
 */
package welvenex.webcommon;

import welvenex.container.Container;
import welvenex.docker.DockerFacade;
import welvenex.wait.PortWait;
import welvenex.wait.Wait;
import welvenex.wait.WaitResult;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ContextPathStatusWait implements Wait {

    private final String context;
    private final int port;
    private final int expectedStatus;

    private ContextPathStatusWait(String context, int port, int expectedStatus) {
        this.context = context;
        this.port = port;
        this.expectedStatus = expectedStatus;
    }

    /**
     * WebContainerBuilder.build calls this with the deploy context, the server's internal port and
     * 200.
     */
    public static ContextPathStatusWait contextStatus(String context, int port, int expectedStatus) {
        return new ContextPathStatusWait(context, port, expectedStatus);
    }

    @Override
    public WaitResult wait(DockerFacade client, Container container) {
        return new PortWait().wait(port, client, container, (host, hostPort) -> {
            try {
                String uri = String.format("http://%s:%s/%s", host, hostPort, context);
                HttpURLConnection con = (HttpURLConnection) new URL(uri).openConnection();
                con.setRequestMethod("GET");
                con.connect();
                int status = con.getResponseCode();
                con.disconnect();
                if (expectedStatus != status) {
                    // The message shows the internal port and the expected code, not the status
                    // that came back.
                    return WaitResult.failure("Status on [%s] not expected [%s]", port, expectedStatus);
                }
                else {
                    return WaitResult.success();
                }
            }
            catch (IOException e) {
                // A refused or failed connection becomes a failure result carrying the exception
                // message.
                return WaitResult.failure(e.getMessage());
            }

        });
    }
}
