/*
 * Stand-in for PG (com.baoyz.pg, not served): PG.convertParcelable turns an object into a form an
 * Intent can carry. The objects the app converts are Serializable already, so the stand-in hands
 * the object itself on and the Intent carries it as Serializable.
 */
package com.baoyz.pg;

public final class PG {

	private PG() {
	}

	public static <T> T convertParcelable(T object) {
		return object;
	}
}
