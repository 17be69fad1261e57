/*
 * Holds the rider's first name, last name and email as Gson reads them: the snake_case JSON names
 * map to the camel-case fields, and email keeps its own name.
 */
package cn.dorrolor.riders.uber.endpoints.models.user;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in rider's account.
 */
public class UserProfile {

    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    private String email;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }
}
