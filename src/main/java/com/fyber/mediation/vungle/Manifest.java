/*
 * Declares the C2D_MESSAGE permission name as a constant in this package.
 */
package com.fyber.mediation.vungle;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="com.amazonaws.unity.permission.C2D_MESSAGE";
	}
}
