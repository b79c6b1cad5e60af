package backend;

/** Live routes of the backend stand-in. */
public class Live {
	static void register() throws Exception {
	}
}
