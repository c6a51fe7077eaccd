/* Stand-in endpoints of the recorder-binding chain (issue 3): the recorder's status, ICCID and bound user; the backend's RecorderService. */
package stubs.server;

final class Core {

	static void register() {
	}
}
