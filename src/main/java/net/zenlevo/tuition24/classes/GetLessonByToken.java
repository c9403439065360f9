/*
 * Serializable lesson token with its lesson, price and description, whose date getters turn
 * timestamps into text through one US-locale formatter.
 */
package net.zenlevo.tuition24.classes;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GetLessonByToken implements Serializable {

    public int id;
    public int lesson_id;
    public int chapter_id;
    public String token;
    public String description;
    public String image;
    public Lesson lesson;
    public int price;

    private SimpleDateFormat simpleDateFormat;

    final String format = "MMM dd,yyyy HH:mm";


    private Date created_at;

    private Date updated_at;

    private Date expires;


    public GetLessonByToken() {
        // Gson calls the no-argument constructor when one exists, so deserialized objects also get
        // the formatter.
        simpleDateFormat = new SimpleDateFormat(format, Locale.US);
    }

    public String getCreated_at() {
        // The pattern gives an English short month, a two-digit day, a comma with no space, a
        // four-digit year and 24-hour time.
        return simpleDateFormat.format(created_at);
    }

    public String getUpdated_at() {
        return simpleDateFormat.format(updated_at);
    }

    public String getExpires() {
        return simpleDateFormat.format(expires);
    }

}
