// Stand-in for the push SDK's notification (served only as an AAR): a push's texts and links.
package com.flarelane;

public class n_2 {
    public final String f; // body
    public final String h; // title
    public final String i; // url
    public final String j; // image url

    public n_2(String title, String body, String url, String imageUrl) {
        this.h = title;
        this.f = body;
        this.i = url;
        this.j = imageUrl;
    }
}
