/* Stand-in for Google Play services com.google.android.gms.plus.model.people.Person: the signed-in person. */
package com.google.android.gms.plus.model.people;

public class Person {
	private final String id;

	public Person(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
