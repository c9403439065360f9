/*
 * Serializable token group inside a chapter, with ordering, price, publish and schedule data.
 */
package net.zenlevo.tuition24.classes;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Token group for a chapter. The JSON "tokens" array fills lessonTokens.
 */
public class AllTokens implements  Serializable {


    public int id;
    public int order_id;
    public int chapter_id;
    public String name;
    public int price;
    public boolean published;
    public Date scheduled_at;
    public Date created_at;
    public Date updated_at;
    @SerializedName("tokens")
    @Expose
    public List<GetLessonByToken> lessonTokens;


    /**
     * This field has no annotation, so Gson fills it by field name when the JSON has a lessonSTAT
     * key; otherwise it stays null.
     */
    public LessonSTAT lessonSTAT ;

}
