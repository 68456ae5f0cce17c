/*
 * Event holding a list of effect groups; the list reference is kept as passed, not copied.
 */
package event;

import java.util.List;

/**
 * The effect groups to show.
 */
public class EffectGroupEvent {

    private final List<?> groups;

    public EffectGroupEvent(List<?> groups) {
        this.groups = groups;
    }

    public List<?> getGroups() {
        return groups;
    }
}
