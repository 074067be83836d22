package com.calnevo.horoscope.network;

/**
 * One stored greeting: where to send it, whether it was sent ("TRUE"/"FALSE") and the plan it
 * came with.
 */
public class GreetingEntry {
    private String name;
    private String address;
    private String contact;
    private String sent;
    private String subType;

    public GreetingEntry(String name, String address, String contact, String sent, String subType) {
        this.name = name;
        this.address = address;
        this.contact = contact;
        this.sent = sent;
        this.subType = subType;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getContact() {
        return contact;
    }

    public String getSent() {
        return sent;
    }

    public String getSubType() {
        return subType;
    }
}
