package event;

/**
 * A set of the library changed its tracks.
 */
public class SetChangedEvent {
}
