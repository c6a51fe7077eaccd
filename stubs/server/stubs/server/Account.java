/* Stand-in endpoints of account and the personal tab (issue 4): users, passwords, avatars, messages, feedback, versions. */
package stubs.server;

final class Account {

	static void register() {
	}
}
