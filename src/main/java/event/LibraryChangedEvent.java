package event;

/**
 * The library changed, for example after a scan.
 */
public class LibraryChangedEvent {
}
