package backend;

/** Shops routes of the backend stand-in. */
public class Shops {
	static void register() throws Exception {
	}
}
