/*
 * Holds six pieces of a person's details (first and last name, email, city, state and country) as
 * a plain mutable bean. Each field starts null, and each setter stores its argument exactly as
 * given, without checks. A getter therefore returns whatever was last set, or null if nothing was.
 */
package com.selsalor.karaoke.client.gui;

/**
 * The player's details that RegistrationDialog collects and RegistrationAgent sends.
 */
public class RegistrationInfo {

    /**
     * None of these fields gets a default value, so any field that was never set is sent or shown
     * as null.
     */
    private String firstName;
    private String lastName;
    private String email;
    private String city;
    private String state;
    private String country;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
