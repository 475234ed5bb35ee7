/*
 * Carries a shared location's title, city, address and coordinates plus attachments. The
 * constructor starts the list empty so callers can add to it at once.
 */
package com.valnorix.higirl.im.model2;

import java.util.ArrayList;
import java.util.List;

public class LocationPayload {
    public String title;
    public String city;
    public String address;
    public double latitude;
    public double longitude;
    public List<Attachment> attachments;

    public LocationPayload() {
        attachments = new ArrayList<Attachment>();
    }
}
