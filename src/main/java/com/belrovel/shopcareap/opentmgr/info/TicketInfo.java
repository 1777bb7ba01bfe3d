/*
 * Carries a ticket (id, integer amount, description, auth token) and writes it as JSON under the
 * four TICKET_KEY names. Constructors leave unset strings null rather than empty. Because org.json
 * drops null values, toJson and toJsonString leave out those keys. toJson returns the object, and
 * toJsonString returns its text.
 */
package com.belrovel.shopcareap.opentmgr.info;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketInfo {

    public static final String TICKET_KEY_ID = "ticketId";
    public static final String TICKET_KEY_AMOUNT = "amount";
    public static final String TICKET_KEY_DESC = "desc";
    public static final String TICKET_KEY_AUTHTOKEN = "authToken";

    String ticketId;
    int amount;
    String desc;
    String authToken;


    /**
     * Leaves all strings null and amount at 0, so the ticket is meant to be filled through the
     * setters.
     */
    public TicketInfo()
    {

    }

    /**
     * authToken is not assigned here, so it keeps its null field default.
     */
    public TicketInfo(int amount)
    {
        this.ticketId = null;
        this.amount = amount;
        this.desc = null;
    }

    public TicketInfo(String ticketId, int amount)
    {
        this.ticketId = ticketId;
        this.amount = amount;
        this.desc = null;
    }

    public TicketInfo(String ticketId, int amount, String desc, String authToken)
    {
        this.ticketId = ticketId;
        this.amount = amount;
        this.desc = desc;
        this.authToken = authToken;
    }

    /**
     * Example: new TicketInfo(500).toJson() gives {"amount":500}, because the three null fields
     * are dropped.
     */
    public JSONObject toJson()
    {
        JSONObject retJson = new JSONObject();

        try {

            retJson.put(TICKET_KEY_ID, this.ticketId);
            retJson.put(TICKET_KEY_AMOUNT, this.amount);
            retJson.put(TICKET_KEY_DESC, this.desc);
            retJson.put(TICKET_KEY_AUTHTOKEN, this.authToken);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retJson;
    }

    /**
     * retStr is assigned only after all four puts succeed, so a JSONException makes this method
     * return "".
     */
    public String toJsonString()
    {
        String retStr = "";
        JSONObject retJson = new JSONObject();

        try {

            retJson.put(TICKET_KEY_ID, this.ticketId);
            retJson.put(TICKET_KEY_AMOUNT, this.amount);
            retJson.put(TICKET_KEY_DESC, this.desc);
            retJson.put(TICKET_KEY_AUTHTOKEN, this.authToken);

            retStr = retJson.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retStr;
    }


    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
