/* Stand-in for Facebook SDK 3.x com.facebook.model.GraphUser: the user a Me request returns. */
package com.facebook.model;

import java.util.Map;

public interface GraphUser {
	String getId();

	String getName();

	Map<String, Object> asMap();
}
