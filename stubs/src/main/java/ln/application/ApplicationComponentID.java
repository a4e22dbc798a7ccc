// Stand-in for the maker's UI toolkit ln.application: the key of an application component
package ln.application;

import java.util.Objects;

/**
 * Identifies one component of the application by its class.
 */
public final class ApplicationComponentID {

    private final Class<?> componentClass;

    private ApplicationComponentID(Class<?> componentClass) {
        this.componentClass = Objects.requireNonNull(componentClass);
    }

    public static ApplicationComponentID createWithApplicationComponentClass(Class<?> componentClass) {
        return new ApplicationComponentID(componentClass);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ApplicationComponentID
                && ((ApplicationComponentID) other).componentClass == componentClass;
    }

    @Override
    public int hashCode() {
        return componentClass.hashCode();
    }

    @Override
    public String toString() {
        return componentClass.getSimpleName();
    }
}
