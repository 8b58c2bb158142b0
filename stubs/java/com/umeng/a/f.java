/*
 * Stand-in for the Umeng update SDK, which no registry serves: the update check's answer.
 */
package com.umeng.a;

public class f {
}
