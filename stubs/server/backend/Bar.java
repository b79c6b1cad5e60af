package backend;

/** Bar routes of the backend stand-in. */
public class Bar {
	static void register() throws Exception {
	}
}
