/*
 * A contact card for a contact Message: a name plus the contact's phone numbers as strings.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.RealmList;
import io.realm.RealmObject;

// The contact card a contact message carries.
public class RealmContact extends RealmObject {
    private String name;
    private RealmList<String> numbers = new RealmList<>();

    public RealmContact() {
    }

    public RealmContact(String name, RealmList<String> numbers) {
        this.name = name;
        // Stores the given list itself, so passing null leaves numbers null instead of the empty
        // default.
        this.numbers = numbers;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RealmList<String> getNumbers() {
        return numbers;
    }

    public void setNumbers(RealmList<String> numbers) {
        this.numbers = numbers;
    }
}
