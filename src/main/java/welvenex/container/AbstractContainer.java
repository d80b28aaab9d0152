/*
 * Drives one container's life through a DockerFacade. start creates the container from the
 * source's image and the spec, copies files in, starts it, and retries each wait until it succeeds
 * or times out, then runs the STARTED handlers. stop force-removes the container and runs the
 * STOPPED handlers. start sets the docker and id fields, which stop and format read, so start must
 * be called first. The self type T lets fire hand each handler the concrete subclass through
 * instance().
 */
package welvenex.container;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.Uninterruptibles;

import welvenex.container.spec.CopyFileSpec;
import welvenex.container.spec.Spec;
import welvenex.docker.DockerFacade;
import welvenex.naming.Name;
import welvenex.sources.ContainerSource;
import welvenex.wait.Wait;
import welvenex.wait.WaitResult;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Base for containers: starts one from its spec, waits until it is ready, stops it.
 */
public abstract class AbstractContainer<T extends AbstractContainer<T>> implements Container {

    /**
     * Each await sets its own deadline from this value, so the limit applies to each wait
     * separately. Three slow waits can take about six minutes in all.
     */
    private static final long TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(2);
    private final Name name;
    private final ContainerSource source;
    private final Spec spec;
    private final Set<CopyFileSpec> toCopy;
    private final Map<ContainerEventType, List<Consumer<? super T>>> eventHandlers;
    /**
     * docker and id stay null until start; stop and format dereference them.
     */
    private DockerFacade docker;
    private String id;

    protected AbstractContainer(Name name, ContainerSource source, Spec spec, Set<CopyFileSpec> toCopy, Map<ContainerEventType, List<Consumer<? super T>>> eventHandlers) {
        this.name = name;
        this.source = source;
        this.spec = spec;
        this.toCopy = toCopy;
        this.eventHandlers = eventHandlers;
    }

    protected abstract T instance();

    @Override
    public final String getId() {
        return id;
    }

    public final Map<String, Object> getProperties() {
        return spec.getProperties();
    }

    public final T start(DockerFacade docker) {
        this.docker = docker;
        // source.image may pull the image before create runs, and create reads each env supplier
        // at this point.
        id = docker.create(name, source.image(docker), spec);
        // Files go in after create but before start, so they are already in place when the
        // container's process begins.
        toCopy.forEach(file -> docker.copy(id, file));
        docker.start(id);
        // Waits run one after another in the order they were added to the spec.
        spec.getWaits().forEach(this::await);
        return fire(ContainerEventType.STARTED);
    }

    public final void stop() {
        // remove forces, so a running container is killed and removed in one call; the STOPPED
        // handlers run only after that.
        docker.remove(id);
        fire(ContainerEventType.STOPPED);
    }

    /**
     * "%HOST%" becomes Docker's host, "%EPORT%" the host port published for internalPort.
     */
    public final String format(String pattern, int internalPort) {
        return pattern.replace("%HOST%", docker.host()).replace("%EPORT%", String.valueOf(docker.hostPort(id, internalPort)));
    }

    private void await(Wait wait) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        WaitResult result;
        // Tries the wait. On failure, checkState throws IllegalStateException with the last
        // failure message once the deadline has passed; otherwise it sleeps 500 ms, ignoring
        // interrupts, and tries again. A first-try success returns without sleeping.
        while (!(result = wait.wait(docker, this)).isSuccess()) {
            Preconditions.checkState(System.currentTimeMillis() < deadline, result.getMessage());
            Uninterruptibles.sleepUninterruptibly(500, TimeUnit.MILLISECONDS);
        }
    }

    private T fire(ContainerEventType type) {
        // Handlers run in registration order. If one throws, the rest are skipped and the
        // exception leaves start or stop.
        eventHandlers.getOrDefault(type, Collections.emptyList()).forEach(handler -> handler.accept(instance()));
        return instance();
    }
}
