/* Stand-in endpoints of recorder settings and car links (issue 6): resolution, e-dog, Wi-Fi password, format, unbind, Bluetooth, FM. */
package stubs.server;

final class Settings {

	static void register() {
	}
}
