package event;

/**
 * The play queue changed its tracks or their order.
 */
public class QueueChangedEvent {
}
