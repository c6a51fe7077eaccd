/* Stand-in endpoints of intercom channels (issue 7): rooms, members, passwords, current room per user. */
package stubs.server;

final class Channels {

	static void register() {
	}
}
