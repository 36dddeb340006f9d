// Stand-in for the platform's event-service plug-in marker interface.
package kd.bos.bec.api;

public interface IEventServicePlugin {
}
