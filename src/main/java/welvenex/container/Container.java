package welvenex.container;

/**
 * A container that waits can ask about.
 */
public interface Container {

    String getId();
}
