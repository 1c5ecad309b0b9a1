/*
 * Builds a customer record from a JSON response that holds a "customer" object, and keeps only the
 * first name, last name and email.
 */
package com.valreria.register.data;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerInfo {
    public String firstName, lastName, email;

    /**
     * The id, company, address, phone and other location values are accepted but not stored.
     */
    public CustomerInfo(int userId, String firstName, String lastName, String company, String address2, String phone, String address,
                        String city, String state, String postcode, String email) {

        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public static CustomerInfo parse(String json) {
        CustomerInfo res = null;
        try {
            JSONObject jObj = new JSONObject(json);
            JSONObject customer = jObj.getJSONObject("customer");

            // Email is optional: when it is absent or JSON null it becomes "", while every other
            // key read below is required.
            String email = "";
            if(!customer.isNull("email"))
                email = customer.getString("email");

            res = new CustomerInfo(
                    customer.getInt("id"),
                    customer.getString("first_name"),
                    customer.getString("last_name"),
                    "",
                    "",
                    customer.getString("phone"),
                    customer.getString("address"),
                    customer.getString("city"),
                    customer.getString("state"),
                    customer.getString("postcode"),
                    email);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Stays null when "customer" or any required key is missing, so callers must check for
        // null.
        return res;
    }
}
