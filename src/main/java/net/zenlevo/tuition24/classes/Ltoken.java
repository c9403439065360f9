/*
 * Serializable lesson token whose date getters format the created, updated and expiry times with
 * one US-locale pattern built in the constructor.
 */
package net.zenlevo.tuition24.classes;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Ltoken implements Serializable {


    public int id;
    public int lesson_id;
    public String token;

    private SimpleDateFormat simpleDateFormat;

    final String format = "MMM dd,yyyy HH:mm";

    private Date created_at;

    private Date updated_at;

    private Date expires;


    public Ltoken() {
        // Each getter reuses this instance, and Gson runs this no-argument constructor when
        // deserializing, so parsed objects have it.
        simpleDateFormat = new SimpleDateFormat(format, Locale.US);
    }


    public String getCreated_at() {
        return simpleDateFormat.format(created_at);
    }

    public String getUpdated_at() {
        return simpleDateFormat.format(updated_at);
    }

    public String getExpires() {
        return simpleDateFormat.format(expires);
    }

}
