/* Stand-in endpoints of the intercom voice server (issue 8). */
package stubs.server;

final class Voice {

	static void register() {
	}

	static void start() throws Exception {
	}
}
