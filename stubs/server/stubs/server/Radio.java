/* Stand-in endpoints of radio and music on the car unit (issue 9). */
package stubs.server;

final class Radio {

	static void register() {
	}
}
