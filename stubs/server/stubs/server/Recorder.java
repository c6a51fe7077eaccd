/* Stand-in endpoints of the car recorder's files (issue 5): live preview, snapshot, file lists over a folder of sample files, video upload. */
package stubs.server;

final class Recorder {

	static void register() {
	}
}
