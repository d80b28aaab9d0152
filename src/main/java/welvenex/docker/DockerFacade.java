/*
 * Wraps a docker-java client configured from the default environment settings, with one method per
 * Docker operation the containers and waits use. pull and logs block until their streamed result
 * completes; the other calls are single requests. Every container is addressed by the id that
 * create returns.
 */
package welvenex.docker;

import com.github.dockerjava.api.DockerClient;
import com.github.dockerjava.api.async.ResultCallback;
import com.github.dockerjava.api.model.ExposedPort;
import com.github.dockerjava.api.model.Frame;
import com.github.dockerjava.api.model.HostConfig;
import com.github.dockerjava.api.model.Ports;
import com.github.dockerjava.core.DefaultDockerClientConfig;
import com.github.dockerjava.core.DockerClientConfig;
import com.github.dockerjava.core.DockerClientImpl;
import com.github.dockerjava.zerodep.ZerodepDockerHttpClient;
import com.google.common.base.MoreObjects;

import welvenex.container.spec.CopyFileSpec;
import welvenex.container.spec.Spec;
import welvenex.naming.Name;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

/**
 * The one class that talks to Docker, through docker-java.
 */
public final class DockerFacade {

    private final DockerClientConfig config;
    private final DockerClient client;

    private DockerFacade(DockerClientConfig config) {
        this.config = config;
        // The HTTP client targets the same Docker host URI as the config.
        this.client = DockerClientImpl.getInstance(config, new ZerodepDockerHttpClient.Builder().dockerHost(config.getDockerHost()).build());
    }

    public static DockerFacade fromEnvironment() {
        return new DockerFacade(DefaultDockerClientConfig.createDefaultConfigBuilder().build());
    }

    public String host() {
        return MoreObjects.firstNonNull(config.getDockerHost().getHost(), "localhost");
    }

    public void pull(String image) {
        // start returns a callback, and await blocks until the pull has finished.
        await(client.pullImageCmd(image).start());
    }

    public String create(Name name, String image, Spec spec) {
        // Each env entry becomes NAME=value after calling its supplier once. Every spec port is
        // exposed as TCP, and publishAllPorts lets Docker pick the host ports that hostPort later
        // reads.
        return client.createContainerCmd(image).withName(name.toString())
                .withEnv(spec.getEnv().entrySet().stream().map(e -> e.getKey() + "=" + e.getValue().get()).collect(Collectors.toList()))
                .withExposedPorts(spec.getPorts().stream().map(port -> ExposedPort.tcp(port.getInternalPort())).collect(Collectors.toList()))
                .withHostConfig(HostConfig.newHostConfig().withPublishAllPorts(true))
                .exec().getId();
    }

    public void copy(String id, CopyFileSpec file) {
        Path source = Paths.get(file.getSourcePath());
        ByteArrayOutputStream tarBytes = new ByteArrayOutputStream();
        // Files.walk yields the source itself first and then its descendants, so each directory
        // entry comes before its contents; the whole archive is built in memory.
        try (Stream<Path> paths = Files.walk(source); TarArchiveOutputStream tar = new TarArchiveOutputStream(tarBytes)) {
            // POSIX mode allows entry names longer than the classic 100-character tar limit.
            tar.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
            for (Path path : (Iterable<Path>) paths::iterator) {
                // For source /tmp/app and targetName "shop", the root becomes "shop" and
                // /tmp/app/WEB-INF/web.xml becomes "shop/WEB-INF/web.xml". For a single file,
                // relativize gives an empty path, so the entry is just targetName.
                tar.putArchiveEntry(new TarArchiveEntry(path.toFile(), Paths.get(file.getTargetName()).resolve(source.relativize(path)).toString()));
                // Only regular files get content; directories get a header alone.
                if (Files.isRegularFile(path)) {
                    Files.copy(path, tar);
                }
                tar.closeArchiveEntry();
            }
        }
        catch (IOException e) {
            // Walk or read errors surface unchecked, and nothing is sent to Docker.
            throw new UncheckedIOException(e);
        }
        client.copyArchiveToContainerCmd(id).withRemotePath(file.getTargetPath())
                .withTarInputStream(new ByteArrayInputStream(tarBytes.toByteArray())).exec();
    }

    public void start(String id) {
        client.startContainerCmd(id).exec();
    }

    public Integer hostPort(String id, int internalPort) {
        Ports.Binding[] bindings = client.inspectContainerCmd(id).exec().getNetworkSettings().getPorts().getBindings().get(ExposedPort.tcp(internalPort));
        // Returns null when the port has no binding yet or is not exposed; otherwise it parses the
        // first binding's host port, so a binding of "32768" gives 32768.
        return bindings == null || bindings.length == 0 ? null : Integer.valueOf(bindings[0].getHostPortSpec());
    }

    public String logs(String id) {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Without follow, this reads stdout and stderr only up to now, and each call fetches the
        // whole log again from the start.
        await(client.logContainerCmd(id).withStdOut(true).withStdErr(true).exec(new ResultCallback.Adapter<Frame>() {
            @Override
            public void onNext(Frame frame) {
                log.write(frame.getPayload(), 0, frame.getPayload().length);
            }
        }));
        // Bytes are decoded once, after all frames have arrived, so a character split across two
        // frames still decodes intact.
        return new String(log.toByteArray(), StandardCharsets.UTF_8);
    }

    public void remove(String id) {
        client.removeContainerCmd(id).withForce(true).exec();
    }

    private static void await(ResultCallback.Adapter<?> callback) {
        try {
            callback.awaitCompletion();
        }
        catch (InterruptedException e) {
            // The interrupt flag is restored before the exception is wrapped as unchecked.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
