// Part of the backend stand-in (see Backend.java): experts, paid questions, asking and answering.
package backend;

class Experts {
	static void register(Backend b) {
	}
}
