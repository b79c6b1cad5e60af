// Stand-in for Umeng's push SDK (com.umeng.message.proguard.k, an obfuscated name): k.e is the checked
// exception PushAgent.addAlias declares.
package com.umeng.message.proguard;

public class k {
	public static class e extends Exception {
	}
}
