/*
 * An immutable pairing of a path with a declared type. Nothing checks the type against the file,
 * so a missing file or a directory labelled WAR is accepted here.
 */
package welvenex.deployables;

import java.io.File;

/**
 * A file or directory to deploy.
 */
public final class Deployable {

    private final File path;
    private final DeployableType type;

    private Deployable(File path, DeployableType type) {
        this.path = path;
        this.type = type;
    }

    public static Deployable of(File path, DeployableType type) {
        return new Deployable(path, type);
    }

    public File getPath() {
        return path;
    }

    public DeployableType getType() {
        return type;
    }
}
