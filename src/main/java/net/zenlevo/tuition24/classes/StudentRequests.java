/*
 * Serializable student request on a channel, with dates, status and the nested student parsed from
 * the student key. The date getters return either the raw Date or, as text, the output of
 * Date.toString.
 */
package net.zenlevo.tuition24.classes;

import java.io.Serializable;
import java.util.Date;

import com.google.gson.annotations.SerializedName;

public class StudentRequests implements Serializable {

    public int id;
    public int user_id;
    public int channel_id;
    public Date starts_at;
    public Date expires_at;
    public Date stDate, etDate;
    public String status, changeStatus;
    public Date created_at;
    public Date updated_at;
    @SerializedName("student")
    public Student student;
    public boolean isParentUpdateBox = false;


    private final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * Plain field read, returning null when starts_at is unset.
     */
    public Date getStartAtDate(){
        try {
          return   starts_at;
        } catch (Exception e) {
            return null;
        }
    }

    public Date getExpireAtDate(){
        try {
            return   expires_at;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * returns an empty string if starts_at is not set
     * */
    public  String getStarts_at() {

        try {
            // A null starts_at throws NullPointerException here, which the catch turns into an
            // empty string; otherwise Date.toString gives its fixed default format.
            return starts_at.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public  String getExpired_at() {
        // Works like getStarts_at, returning an empty string when expires_at is null.
        try {
            return expires_at.toString();
        } catch (Exception e) {
            return "";
        }
    }


    public static class Student{
        public String name;
        public int id;
        public String phone;

        public String email;
        public String unique_id;

        public int getDisplayId(){
            return id;
        }

    }

}
