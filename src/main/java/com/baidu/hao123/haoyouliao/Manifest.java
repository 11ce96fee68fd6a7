/*
 * Holds one custom permission name as a compile-time string constant.
 */
package com.baidu.hao123.haoyouliao;

public final class Manifest
{
	public static final class permission
	{
		public static final String haoyouliao = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.baidu.hao123.haoyouliao";
	}
}
