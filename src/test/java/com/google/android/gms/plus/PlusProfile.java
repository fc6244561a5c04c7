package com.google.android.gms.plus;

import com.google.android.gms.plus.model.people.Person;

/** Test access to the local player's profile in the Plus stand-in */
public class PlusProfile {

	public static void setGender(int gender) {
		Plus.PeopleApi.currentPerson = new Person(gender);
	}
}
