package welvenex.deployables;

/**
 * Kind of a deployable.
 */
public enum DeployableType {
    WAR, JAR, DIR
}
