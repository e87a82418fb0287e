/*
 * Plain holder of three name strings; the no-argument constructor leaves each as an empty string
 * rather than null.
 */
package app.ui;

/**
 * The user who made a playlist.
 */
public class Owner {
    public String username = "";
    public String firstName = "";
    public String lastName = "";

    public Owner() {
    }

    public Owner(String username, String firstName, String lastName) {
        this.username = username;
        this.firstName = firstName;
        this.lastName = lastName;
    }
}
