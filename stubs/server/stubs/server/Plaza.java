/* Stand-in endpoints of video plaza and cloud photos (issue 10): videos, likes, comments, pictures. */
package stubs.server;

final class Plaza {

	static void register() {
	}
}
