/*
 * Stand-in for Umeng social (com.umeng.socialize.bean.SocializeEntity), which no registry serves:
 * the share or sign-in session a listener is told about, named by its descriptor.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {

	private final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}

	public String getDescriptor() {
		return descriptor;
	}
}
