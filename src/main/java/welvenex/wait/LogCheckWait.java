/*
 * Fetches the container's entire log on each try and succeeds when it holds the text as a plain
 * substring. AbstractContainer.await repeats it every half second until it succeeds or times out.
 */
package welvenex.wait;

import welvenex.container.Container;
import welvenex.docker.DockerFacade;

/**
 * Succeeds once the container's log holds a text.
 */
public final class LogCheckWait implements Wait {

    private final String text;

    private LogCheckWait(String text) {
        this.text = text;
    }

    public static LogCheckWait logMessage(String text) {
        return new LogCheckWait(text);
    }

    @Override
    public WaitResult wait(DockerFacade client, Container container) {
        if (client.logs(container.getId()).contains(text)) {
            return WaitResult.success();
        }
        // The text is passed as a format argument, so a % inside it is not read as a format
        // directive.
        return WaitResult.failure("[%s] not in the log", text);
    }
}
