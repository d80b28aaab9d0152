package welvenex.container;

/**
 * Moments at which a container calls its event handlers.
 */
public enum ContainerEventType {
    STARTED, STOPPED
}
