/* Stand-in for Bukkit's org.bukkit.event.Event: something the server hands to listeners. */
package org.bukkit.event;

public abstract class Event {
}
