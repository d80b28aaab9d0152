/*
 * The Docker container name: "welvenex-" followed by a random UUID, so separate builders do not
 * clash on names.
 */
package welvenex.naming;

import java.util.UUID;

/**
 * The name a container gets in Docker.
 */
public final class Name {

    private final String value;

    private Name(String value) {
        this.value = value;
    }

    public static Name random() {
        return new Name("welvenex-" + UUID.randomUUID());
    }

    @Override
    public String toString() {
        return value;
    }
}
