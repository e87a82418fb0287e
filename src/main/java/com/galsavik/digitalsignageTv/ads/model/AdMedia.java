/*
 * Gson model of an ad's media entry; every attribute, numeric ones such as width and duration
 * included, is held as a String.
 */
package com.galsavik.digitalsignageTv.ads.model;

public class AdMedia {

    public String bitrate;
    public String delivery;
    public String duration;
    public String height;
    public String type;
    public String url;
    public String width;
}
