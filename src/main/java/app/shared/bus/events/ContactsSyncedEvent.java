/*
 * Data-free event type; posting it alone signals completion.
 */
package app.shared.bus.events;

public class ContactsSyncedEvent {
}
