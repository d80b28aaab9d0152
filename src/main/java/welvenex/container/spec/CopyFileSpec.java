/*
 * An immutable triple read by DockerFacade.copy. sourcePath is walked on the host, packed under a
 * top entry named targetName, and extracted into targetPath in the container.
 */
package welvenex.container.spec;

/**
 * A host file or directory to copy into the container.
 */
public final class CopyFileSpec {

    private final String sourcePath;
    private final String targetPath;
    /**
     * This names the copy: a single file lands as targetPath/targetName, and a directory's
     * contents land beneath it.
     */
    private final String targetName;

    private CopyFileSpec(String sourcePath, String targetPath, String targetName) {
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
        this.targetName = targetName;
    }

    public static CopyFileSpec of(String sourcePath, String targetPath, String targetName) {
        return new CopyFileSpec(sourcePath, targetPath, targetName);
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public String getTargetName() {
        return targetName;
    }
}
