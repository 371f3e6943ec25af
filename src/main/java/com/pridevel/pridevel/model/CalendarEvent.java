/*
 * Describes one calendar entry as a Gson-mapped, Serializable record, with its owner nested as a
 * User and its start, end and repeat end kept as unparsed Strings.
 */
package com.pridevel.pridevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CalendarEvent implements Serializable

{

    public int id;

    @SerializedName("owner")
    @Expose
    public User owner;

    @SerializedName("uuid")
    @Expose
    public String uuid;

    @SerializedName("title")
    @Expose
    public String title;

    @SerializedName("start")
    @Expose
    public String start;

    @SerializedName("end")
    @Expose
    public String end;

    /**
     * The JSON key isAllDay arrives as an int, not a boolean.
     */
    @SerializedName("isAllDay")
    @Expose
    public int allDay;

    @SerializedName("type")
    @Expose
    public String type;

    @SerializedName("repeatValue")
    @Expose
    public int repeatValue;

    @SerializedName("repeatType")
    @Expose
    public String repeatType;


    @SerializedName("repeatEndDate")
    @Expose
    public String repeatEndDate;

    @SerializedName("detail")
    @Expose
    public String detail;

    @SerializedName("location")
    @Expose
    public String location;

    @SerializedName("percentageComplete")
    @Expose
    public int percentageComplete;



    @SerializedName("backgroundColor")
    @Expose
    public String backgroundColor;




    @SerializedName("softDelete")
    @Expose
    public int softDelete;



}
