// Stand-in for the plug-in host program's event types (not part of this app): the one the bridge
// sends.
package plugin.host.event;

public enum PluginEventType {
    DEFAULT
}
