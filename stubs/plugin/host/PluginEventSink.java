// Stand-in for the plug-in host program's event sink (the game engine or app that embeds the Adad
// bridge; not part of this app): receives each ad event the bridge sends.
package plugin.host;

import plugin.host.event.PluginEventType;

public interface PluginEventSink {

    void send(PluginEventType type, String event);
}
