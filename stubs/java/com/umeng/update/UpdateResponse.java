// Stand-in for Umeng's update SDK (com.umeng.update): the new version an update check found.
package com.umeng.update;

public class UpdateResponse {
}
